package com.ralretia.examples;

import com.ralretia.application.GameApplication;
import com.ralretia.standin.WebSiteStandIn;
import com.ralretia.views.AbstractView;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * Opens the game window through the program's start-up (settings, GameHelper delegate, image
 * library, image downloader, JOGL window) on the toolkit example's view. Its downloaded image comes
 * from a web site stand-in started here. Arguments are the program's key=value settings.
 */
public class ToolkitExample {

	public static void main(String[] args) throws Exception {
		Path images = Files.createTempDirectory("toolkit-images");
		try (InputStream photo = ToolkitExample.class.getResourceAsStream("/img/photo.png")) {
			Files.copy(photo, images.resolve("photo.png"));
		}
		// A fixed port: the image cache knows the photo by its URL, so it is the same at every start.
		WebSiteStandIn site = new WebSiteStandIn(8081, images.toFile());
		site.start();

		Properties settings = GameApplication.readSettings(args);
		// The window size from the arguments is overridden, so the view's fixed 1024 by 768 layout
		// always fits the window.
		settings.setProperty("window.width", Integer.toString(ToolkitView.WIDTH));
		settings.setProperty("window.height", Integer.toString(ToolkitView.HEIGHT));
		GameApplication application = new GameApplication(settings);
		application.start();

		// As GameApplication.prepare, with the example's control factory
		ToolkitView view = new ToolkitView();
		view.setFontCache(AbstractView.createFontCache());
		view.setControlFactory(ToolkitView.controlFactory());
		view.installUI();
		view.init();
		application.getFrame().setView(view);
		view.showPhoto(site.getUrl("/images/photo.png"));
	}
}
