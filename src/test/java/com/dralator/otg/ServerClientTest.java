/*
 * Checks the app's server code through helpers of the shared test base: both ping paths succeed
 * while the backend runs and fail inside withBackendStopped, a post made with defaults carries the
 * expected version, language and platform fields, and both error loggers leave a message entry and
 * a throwable entry under the Crashlytics tag.
 */
package com.dralator.otg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dralator.otg.b.ErrorLogger;
import com.dralator.otg.b.ServerClient;
import com.dralator.otg.libs.HttpHandler;
import com.dralator.otg.libs.Logger;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class ServerClientTest extends AppTestBase
{
  @Test public void pingsAnswerTrueWithTheServerAndFalseWithoutIt() throws Exception
  {
    assertTrue(new ServerClient(app()).ping("test"));
    assertTrue(new HttpHandler(app()).pingServer("test"));

    withBackendStopped(() -> {
      assertFalse(new ServerClient(app()).ping("test"));
      assertFalse(new HttpHandler(app()).pingServer("test"));
    });
  }

  @Test public void postsCarryTheDeviceFields()
  {
    new ServerClient(app()).postWithDefaults(Config.SERVER_OTHER_APPS);

    Map<String, String> post = lastPost("/ourapps/otg");
    assertEquals("1.0", post.get("appversion"));
    assertEquals("en(default)", post.get("langapp"));
    assertEquals("1", post.get("appplateforme"));
  }

  @Test public void errorsReachTheCrashReportLog()
  {
    new ErrorLogger().logException(new IllegalStateException("checker failed"));
    new Logger().logError(new IllegalStateException("contact failed"));

    List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Crashlytics");
    // Entries 0 and 2 must be plain messages and 1 and 3 must carry the throwable, so each logger
    // has to log its message before its exception, and nothing else may log under this tag earlier
    // in the test.
    assertEquals("checker failed", logs.get(0).msg);
    assertEquals("checker failed", logs.get(1).throwable.getMessage());
    assertEquals("contact failed", logs.get(2).msg);
    assertEquals("contact failed", logs.get(3).throwable.getMessage());
  }
}
