/*
 * Keeps a navigation path as a stack of directory names that can be turned into a slash-joined
 * string and rebuilt from one.
 */
package de.Elrodex.Upnp;

import java.util.ArrayList;
import java.util.Objects;

public class UpnpPath
{
    ArrayList<String> _path = new ArrayList<>();
    public void clear()
    {
        _path.clear();
    }

    public void addPath(final String directory)
    {
        _path.add(directory);
    }

    public void removePath(final String directory)
    {
        // The last entry is removed only if it equals the given name; on an empty path or a
        // mismatch nothing changes.
        if(_path.size()>0 && Objects.equals(_path.get(_path.size()-1), directory) )
        {
            _path.remove(_path.size()-1);
        }
    }

    public int getLevelCount()
    {
        return _path.size();
    }

    public void setFullPath(String path)
    {
        _path.clear();
        // split drops trailing empty parts but keeps a leading one, so "a/b/" gives [a, b] and
        // "/a" gives ["", a].
        String[] paths = path.split("/");
        for (int i = 0; i<paths.length; i++)
        {
            _path.add(paths[i]);
        }
    }

    public String getFullPath()
    {
        String path = "";
        for (int i = 0; i< _path.size();i++)
        {
            path += _path.get(i);
            if(i<_path.size()-1)
            {
                path += "/";
            }
        }
        return path;
    }

    public String getLevel(int idx)
    {
        // An index at or past the end yields an empty string instead of throwing.
        return (_path.size()>idx)?_path.get(idx):"";
    }
}
