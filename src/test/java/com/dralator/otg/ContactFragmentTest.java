/*
 * Robolectric tests of the contact form. Each test opens the form through
 * MainActivity.openIdeaScreen, fills the three fields, taps send and reads the form back. The
 * tests then check the post recorded by the test backend, or the problem message in contactSendPB
 * when validation, the network or the backend fails.
 */
package com.dralator.otg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import java.util.Map;

import org.junit.Test;

public class ContactFragmentTest extends AppTestBase
{
  private MainActivity activity;

  /**
   * This keeps the activity in a field so tests can read strings and the action bar from it.
   */
  private View openForm()
  {
    activity = startApp();
    activity.openIdeaScreen();
    idle();
    return screen(activity).getView();
  }

  private static void fillAndSend(View form, String name, String mail, String message)
  {
    ((EditText)form.findViewById(R.id.contact_name)).setText(name);
    ((EditText)form.findViewById(R.id.contact_mail)).setText(mail);
    ((EditText)form.findViewById(R.id.contact_message)).setText(message);
    // There is no idle here, so the reply's main-thread work is still queued; the leaving test
    // relies on that.
    form.findViewById(R.id.contact_send).performClick();
  }

  private static String send(View form, String name, String mail, String message)
  {
    fillAndSend(form, name, mail, message);
    idle();
    return text(form, R.id.contact_name) + "|" + text(form, R.id.contact_mail) + "|" + text(form, R.id.contact_message);
  }

  private String problem(View form)
  {
    assertEquals(View.VISIBLE, form.findViewById(R.id.contactSendPB).getVisibility());
    // contactSendPB is read as a TextView holding the problem message, and it must be visible.
    return text(form, R.id.contactSendPB);
  }

  @Test public void aFullFormIsPostedAndCleared()
  {
    View form = openForm();
    assertEquals(activity.getString(R.string.contact), activity.getSupportActionBar().getTitle().toString());

    assertEquals("||", send(form, "Ann", "ann@example.com", "Add a dark theme"));

    Map<String, String> post = lastPost("/contact/otg");
    assertEquals("Ann", post.get("name"));
    assertEquals("ann@example.com", post.get("mail"));
    assertEquals("Add a dark theme", post.get("message"));
    assertEquals("com.dralator.otg", post.get("apppackagename"));
    assertEquals(View.VISIBLE, form.findViewById(R.id.contactSentSuccess).getVisibility());
    assertEquals(activity.getString(R.string.contact_send_success), text(form, R.id.contactSentSuccess));
  }

  @Test public void leavingBeforeTheReplyComesIsNoCrash()
  {
    View form = openForm();

    fillAndSend(form, "Bob", "bob@example.com", "Sent, then left");
    // Back is pressed before idle(), so the screen is gone when the queued reply is handled, and
    // that must not crash.
    activity.getOnBackPressedDispatcher().onBackPressed();
    idle();

    assertTrue(screen(activity) instanceof CheckerFragment);
    assertEquals("Sent, then left", lastPost("/contact/otg").get("message"));
  }

  @Test public void eachMissingFieldHasItsMessageAndNothingIsPosted()
  {
    View form = openForm();
    // The backend is shared by all tests in the run, so this counts posts before sending and
    // compares against that baseline.
    int posts = backend.received("/contact/otg").size();

    send(form, "", "ann@example.com", "Hi");
    assertEquals(activity.getString(R.string.contact_send_name_empty), problem(form));
    // The only error is the missing "@", so the mail format message is the one expected.
    send(form, "Ann", "ann.example.com", "Hi");
    assertEquals(activity.getString(R.string.contact_send_mail_format), problem(form));
    send(form, "Ann", "ann@example.com", "");
    assertEquals(activity.getString(R.string.contact_send_message_empty), problem(form));

    assertEquals(posts, backend.received("/contact/otg").size());
  }

  @Test public void aFailedSendKeepsTheFields() throws Exception
  {
    View form = openForm();

    // While the backend is stopped the send fails, and the fields keep what was typed.
    withBackendStopped(() -> assertEquals("Ann|ann@example.com|Hi", send(form, "Ann", "ann@example.com", "Hi")));

    assertEquals(activity.getString(R.string.contact_send_problem), problem(form));
  }

  @Test public void openedOfflineTheFormSaysSo()
  {
    goOffline();

    // The network goes away before the form opens, so the form shows the offline message at once.
    View form = openForm();

    assertEquals(activity.getString(R.string.no_internet_message), problem(form));
  }
}
