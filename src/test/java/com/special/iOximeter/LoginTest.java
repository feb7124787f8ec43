/*
 * Robolectric tests of LoginActivity. register() types an email and password and clicks the
 * register button, and the tests read the person table back through DBManager.query. They check
 * which emails isEmail accepts, that login opens MenuActivity and saves the email, that a wrong
 * password or an empty field stays on the screen, and that a remembered account fills the form and
 * moves on at the next start.
 */
package com.special.iOximeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class LoginTest extends AppTest {

	static LoginActivity start() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	static void type(LoginActivity activity, String email, String pwd) {
		((EditText) activity.findViewById(R.id.username)).setText(email);
		((EditText) activity.findViewById(R.id.password)).setText(pwd);
	}

	static LoginActivity register(String email, String pwd) {
		LoginActivity activity = start();
		type(activity, email, pwd);
		activity.findViewById(R.id.btn_register).performClick();
		return activity;
	}

	@Test
	public void registerStoresTheAccount() {
		LoginActivity activity = register("ann@example.com", "secret");
		assertEquals(activity.getString(R.string.text_successful), ShadowToast.getTextOfLatestToast());
		// A second account on the same screen; rows come back in the order they were added.
		type(activity, "bob@example.com", "pw");
		activity.findViewById(R.id.btn_register).performClick();
		List<Person> persons = new DBManager(activity).query("select * from person");
		assertEquals(2, persons.size());
		assertEquals("ann@example.com", persons.get(0).email);
		assertEquals("secret", persons.get(0).pwd);
	}

	@Test
	public void registerRefusesABadEmailOrAnEmptyField() {
		LoginActivity activity = register("not-an-email", "secret");
		// An empty password is refused as well, and with no rows query gives null, not an empty
		// list.
		register("ann@example.com", "");
		assertNull(new DBManager(activity).query("select * from person"));
	}

	@Test
	public void isEmailRules() {
		// A plus sign and several domain parts are accepted; null and empty give false rather than
		// throwing; the domain needs a dot and the local part must be neither empty nor hold a
		// space.
		assertTrue(LoginActivity.isEmail("ann.lee+o2@mail.example.com"));
		assertFalse(LoginActivity.isEmail(null));
		assertFalse(LoginActivity.isEmail(""));
		assertFalse(LoginActivity.isEmail("ann@example"));
		assertFalse(LoginActivity.isEmail("@example.com"));
		assertFalse(LoginActivity.isEmail("ann example@x.com"));
	}

	@Test
	public void logInOpensTheMenuAndSavesTheAccount() {
		LoginActivity activity = register("ann@example.com", "secret");
		activity.findViewById(R.id.btn_login).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
		// The email of the logged-in account is kept under USER_EMAIL.
		assertEquals("ann@example.com", activity.mySharedPreferences.getString("USER_EMAIL", ""));
	}

	@Test
	public void wrongPasswordStaysOnTheScreen() {
		LoginActivity activity = register("ann@example.com", "secret");
		type(activity, "ann@example.com", "wrong");
		activity.findViewById(R.id.btn_login).performClick();
		// No activity was started.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("未有此用户，请先注册或密码有误！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyFieldShakes() {
		LoginActivity activity = start();
		type(activity, "ann@example.com", "");
		activity.findViewById(R.id.btn_login).performClick();
		// Only the empty password field shakes; the filled username has no animation.
		assertTrue(activity.findViewById(R.id.password).getAnimation() instanceof TranslateAnimation);
		assertNull(activity.findViewById(R.id.username).getAnimation());
		assertTrue(ShadowToast.showedToast("密码不能为空"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void rememberedAccountLogsInOnTheNextStart() {
		LoginActivity activity = register("ann@example.com", "secret");
		// Ticking the box keeps the account for the next start.
		activity.findViewById(R.id.checkBox1).performClick();
		activity.findViewById(R.id.btn_login).performClick();
		// MenuActivity opens after the login, as the app does
		openMenuActivity();

		LoginActivity next = start();
		assertEquals("ann@example.com", ((EditText) next.findViewById(R.id.username)).getText().toString());
		assertEquals("secret", ((EditText) next.findViewById(R.id.password)).getText().toString());
		// The stored fields are filled in and the next screen opens without a click.
		assertNotNull(shadowOf(next).getNextStartedActivity());
	}
}
