package devices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import org.fourthline.cling.UpnpService;
import org.fourthline.cling.UpnpServiceImpl;
import org.fourthline.cling.DefaultUpnpServiceConfiguration;
import org.fourthline.cling.binding.annotations.AnnotationLocalServiceBinder;
import org.fourthline.cling.model.DefaultServiceManager;
import org.fourthline.cling.model.meta.Action;
import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.model.meta.DeviceIdentity;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.LocalService;
import org.fourthline.cling.model.types.UDADeviceType;
import org.fourthline.cling.model.types.UDN;

/**
 * STAND-IN for the UPnP devices on the user's network: a MediaServer serving the music folder
 * given as the first argument, a MediaRenderer and a gapless MediaRenderer (with
 * SetNextAVTransportURI). They run in a UPnP stack of their own and serve the music files over
 * HTTP from the same address. Their UDNs derive from their names, so they are the same devices
 * after a restart. They leave (announcing it) at end of input or on SIGTERM. Renderer actions are
 * written to standard output.
 */
public class Devices
{
	public static final String SERVER = "Stand-in Media Server";
	public static final String RENDERER = "Stand-in Renderer";
	public static final String GAPLESS_RENDERER = "Stand-in Renderer (gapless)";

	public static void main(String[] args) throws Exception
	{
		File root = new File(args[0]);
		UpnpService upnpService = new UpnpServiceImpl(new DefaultUpnpServiceConfiguration());
		upnpService.startup();

		InetAddress address = upnpService.getRouter().getActiveStreamServers(null).get(0).getAddress();
		HttpServer httpServer = HttpServer.create(new InetSocketAddress(address, 0), 0);
		httpServer.createContext("/media/", exchange -> serve(root, exchange));
		httpServer.start();
		String mediaUrl = "http://" + address.getHostAddress() + ":" + httpServer.getAddress().getPort() + "/media/";

		upnpService.getRegistry().addDevice(device(SERVER, "MediaServer",
				service(new AnnotationLocalServiceBinder(), ContentDirectory.class, new ContentDirectory(root, mediaUrl))));
		upnpService.getRegistry().addDevice(renderer(RENDERER, false));
		upnpService.getRegistry().addDevice(renderer(GAPLESS_RENDERER, true));

		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			upnpService.shutdown();
			httpServer.stop(0);
		}));
		System.out.println("ready " + mediaUrl);

		while (System.in.read() != -1)
		{
		}
		System.exit(0);
	}

	static LocalDevice renderer(String name, boolean gapless) throws Exception
	{
		// The plain renderer's AVTransport lacks SetNextAVTransportURI.
		AnnotationLocalServiceBinder binder = gapless ? new AnnotationLocalServiceBinder() : new AnnotationLocalServiceBinder()
		{
			@Override
			protected boolean isActionExcluded(Action action)
			{
				return action.getName().equals("SetNextAVTransportURI");
			}
		};
		return device(name, "MediaRenderer",
				service(binder, AVTransport.class, new AVTransport(name, gapless)),
				service(new AnnotationLocalServiceBinder(), RenderingControl.class, new RenderingControl(name)));
	}

	static LocalDevice device(String name, String type, LocalService<?>... services) throws Exception
	{
		UDN udn = new UDN(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)));
		return new LocalDevice(new DeviceIdentity(udn), new UDADeviceType(type, 1), new DeviceDetails(name), services);
	}

	@SuppressWarnings("unchecked")
	static <T> LocalService<T> service(AnnotationLocalServiceBinder binder, Class<T> type, T implementation)
	{
		LocalService<T> service = binder.read(type);
		service.setManager(new DefaultServiceManager<T>(service, type)
		{
			@Override
			protected T createServiceInstance()
			{
				return implementation;
			}
		});
		return service;
	}

	/**
	 * Answers /media/{path below the music folder, URL-encoded as one segment} with the file.
	 */
	static void serve(File root, HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getRawPath().substring("/media/".length());
		File file = new File(root, URLDecoder.decode(path, StandardCharsets.UTF_8));
		if (!file.isFile())
		{
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", ContentDirectory.mimeType(file));
		exchange.sendResponseHeaders(200, file.length());
		try (OutputStream out = exchange.getResponseBody())
		{
			Files.copy(file.toPath(), out);
		}
	}
}
