package devices;

import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import org.fourthline.cling.model.types.ErrorCode;
import org.fourthline.cling.support.contentdirectory.AbstractContentDirectoryService;
import org.fourthline.cling.support.contentdirectory.ContentDirectoryException;
import org.fourthline.cling.support.contentdirectory.DIDLParser;
import org.fourthline.cling.support.model.BrowseFlag;
import org.fourthline.cling.support.model.BrowseResult;
import org.fourthline.cling.support.model.DIDLContent;
import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.PersonWithRole;
import org.fourthline.cling.support.model.ProtocolInfo;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.SortCriterion;
import org.fourthline.cling.support.model.container.Container;
import org.fourthline.cling.support.model.container.MusicAlbum;
import org.fourthline.cling.support.model.container.StorageFolder;
import org.fourthline.cling.support.model.item.MusicTrack;

/**
 * STAND-IN ContentDirectory of the stand-in MediaServer. It reads the music folder at each Browse:
 * the root container is "0", every other object's id is its path below the folder. A folder that
 * holds .wav files is a MusicAlbum (artist: the folder above it, album art: its cover.png or
 * cover.jpg), any other folder a StorageFolder; each .wav file is a MusicTrack ("03 Title.wav" is
 * track 3, "Title"). A .wav file directly in the music folder has no album folder: its track has
 * no album, no artist and, as with many servers, no import URI.
 */
public class ContentDirectory extends AbstractContentDirectoryService
{
	private static final Pattern TRACK_NAME = Pattern.compile("(\\d+) (.*)\\.wav");

	private final File root;
	private final String mediaUrl;

	public ContentDirectory(File root, String mediaUrl)
	{
		this.root = root;
		this.mediaUrl = mediaUrl;
	}

	/**
	 * Lists the children of a container from firstResult on, maxResults of them (0: all), with
	 * the total number of children.
	 */
	@Override
	public BrowseResult browse(String objectID, BrowseFlag browseFlag, String filter, long firstResult, long maxResults, SortCriterion[] orderby) throws ContentDirectoryException
	{
		File[] children = children(file(objectID));
		if (children == null)
		{
			throw new ContentDirectoryException(ErrorCode.ARGUMENT_VALUE_INVALID, "no container " + objectID);
		}
		int first = (int) Math.min(firstResult, children.length);
		int end = (maxResults == 0) ? children.length : (int) Math.min(children.length, first + maxResults);

		DIDLContent didl = new DIDLContent();
		for (int i = first; i < end; i++)
		{
			if (children[i].isDirectory())
			{
				didl.addContainer(container(children[i]));
			}
			else
			{
				didl.addItem(track(children[i]));
			}
		}
		try
		{
			return new BrowseResult(new DIDLParser().generate(didl), end - first, children.length);
		}
		catch (Exception e)
		{
			throw new ContentDirectoryException(ErrorCode.ACTION_FAILED, e.toString());
		}
	}

	private Container container(File folder)
	{
		File[] children = children(folder);
		if (Arrays.stream(children).anyMatch(File::isFile))
		{
			MusicAlbum album = new MusicAlbum(id(folder), id(folder.getParentFile()), folder.getName(), folder.getParentFile().getName(), children.length);
			URI cover = cover(folder);
			if (cover != null)
			{
				album.setAlbumArtURIs(new URI[] { cover });
			}
			return album;
		}
		return new StorageFolder(id(folder), id(folder.getParentFile()), folder.getName(), null, children.length, null);
	}

	private MusicTrack track(File file) throws ContentDirectoryException
	{
		Matcher name = TRACK_NAME.matcher(file.getName());
		boolean numbered = name.matches();
		File album = file.getParentFile();
		boolean loose = album.equals(root);
		String artist = loose ? null : album.getParentFile().getName();

		URI url = url(file);
		Res res = new Res(new ProtocolInfo("http-get:*:" + mimeType(file) + ":*"), file.length(), duration(file), null, url.toString());
		res.setImportUri(loose ? null : url);

		MusicTrack track = new MusicTrack(id(file), id(album), numbered ? name.group(2) : file.getName().replaceFirst("\\.wav$", ""),
				artist, loose ? null : album.getName(), loose ? null : new PersonWithRole(artist, "Performer"), res);
		track.setOriginalTrackNumber(numbered ? Integer.parseInt(name.group(1)) : 0);
		URI cover = cover(album);
		if (cover != null)
		{
			track.addProperty(new DIDLObject.Property.UPNP.ALBUM_ART_URI(cover));
		}
		return track;
	}

	/**
	 * The length of a .wav file as HH:MM:SS.mmm.
	 */
	private static String duration(File file) throws ContentDirectoryException
	{
		try
		{
			AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
			long ms = (long) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate());
			return String.format("%02d:%02d:%02d.%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
		}
		catch (Exception e)
		{
			throw new ContentDirectoryException(ErrorCode.ACTION_FAILED, file + ": " + e);
		}
	}

	/**
	 * Sub-folders and .wav files, by name; null when folder is none.
	 */
	private static File[] children(File folder)
	{
		File[] children = folder.listFiles(f -> f.isDirectory() || f.getName().endsWith(".wav"));
		if (children != null)
		{
			Arrays.sort(children);
		}
		return children;
	}

	private URI cover(File folder)
	{
		for (String name : new String[] { "cover.png", "cover.jpg" })
		{
			if (new File(folder, name).isFile())
			{
				return url(new File(folder, name));
			}
		}
		return null;
	}

	static String mimeType(File file)
	{
		return file.getName().endsWith(".wav") ? "audio/wav" : file.getName().endsWith(".png") ? "image/png" : "image/jpeg";
	}

	private String id(File file)
	{
		return file.equals(root) ? "0" : root.toPath().relativize(file.toPath()).toString();
	}

	private File file(String id)
	{
		return id.equals("0") ? root : new File(root, id);
	}

	/**
	 * The file's address on the stand-in's HTTP server; its last segment is unique.
	 */
	private URI url(File file)
	{
		return URI.create(mediaUrl + URLEncoder.encode(id(file), StandardCharsets.UTF_8));
	}
}
