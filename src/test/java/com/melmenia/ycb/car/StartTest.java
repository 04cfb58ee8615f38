/*
 * Starts the app as the launcher would and checks that, with no saved session, the loading screen
 * leads to login. It then renders the login screen to target/screen.png. The launch intent comes
 * from the package manager, so a changed launcher entry fails the test, and native graphics mode
 * makes the drawn bitmap hold real pixels.
 */
package com.melmenia.ycb.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.melmenia.ycb.car.activity.BaseApplication;
import com.melmenia.ycb.car.activity.LoadingActivity;
import com.melmenia.ycb.car.activity.LoginActivity;
import com.melmenia.ycb.lib.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The app as Android starts it: the application, then the launcher activity. Also the README's start command. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends JobTestBase {

	@Test
	public void withoutSessionEndsOnLogin() throws Exception {
		assertTrue(app instanceof BaseApplication);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(LoadingActivity.class.getName(), launch.getComponent().getClassName());
		// follow() picks up the login activity that the loading screen starts.
		start(LoadingActivity.class, launch);
		LoginActivity login = follow(LoginActivity.class);
		View screen = layout(login);
		assertTrue(screen.findViewById(R.id.login).isShown());
		// The laid-out screen is drawn into a 480 by 800 ARGB bitmap and saved as a lossless PNG
		// under target.
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
