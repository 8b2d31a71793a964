package com.evvenex.dating;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app from its launcher as a user would (README: mvn test -Dtest=StartApp), with the
 * replacement server running, prints the screen reached and saves a screenshot of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppHost host = new AppHost();
		Activity screen = host.launch(Screen001.class);
		File shot = new File("target/start-screen.png");
		AppHost.screenshot(screen, shot);
		System.out.println("Screen reached: " + screen.getClass().getSimpleName() + " (screenshot: " + shot + ")");
	}
}
