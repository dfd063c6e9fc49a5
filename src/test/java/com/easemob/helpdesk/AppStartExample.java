/*
 * Drives the app screen by screen inside Robolectric and prints the visible views of each screen.
 * show builds and resumes an activity from an intent, lets the main looper run with settle, then
 * prints it. next picks up the intent a screen has just started and hands it to show. Every click
 * is followed by next, when a new screen is expected, or by settle, so that server replies can
 * arrive before anything is read. Nothing after login runs without helpdesk.user, and the other
 * steps run only when their property is set; an unset pause waits zero seconds.
 */
package com.easemob.helpdesk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.easemob.helpdesk.activity.history.HistoryChatActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in its host, Robolectric: the launcher activity of the real manifest, against the
 * server that -Dhelpdesk.server names, and prints what each screen shows. Optional steps (README):
 * helpdesk.user and helpdesk.password log in, then helpdesk.search, helpdesk.pause, helpdesk.open
 * (with helpdesk.tag and helpdesk.image), helpdesk.maxSessions and helpdesk.history. Surefire's
 * default run leaves it out: run it with -Dtest=AppStartExample.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartExample {

    @Test
    public void start() throws Exception {
        // the host's part: a device reports the data directory's free space, where Robolectric
        // reports none and the file log would drop every line
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        // and it decodes no bytes that aren't a picture
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // The launch intent comes from the manifest's launcher entry, the same way a device's home
        // screen finds it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = show(launch);
        String user = System.getProperty("helpdesk.user");
        if (user == null) {
            // Without helpdesk.user, only the launcher screen is printed.
            return;
        }
        ((EditText) screen.findViewById(R.id.username)).setText(user);
        ((EditText) screen.findViewById(R.id.password)).setText(System.getProperty("helpdesk.password", ""));
        ((CheckBox) screen.findViewById(R.id.hidden_login)).setChecked(Boolean.getBoolean("helpdesk.hidden"));
        screen.findViewById(R.id.btn_login).performClick();
        Activity main = next(screen);
        // If the login click started no activity, the login screen is printed again, with any
        // toast it showed, and the run ends.
        if (main == null) {
            print(screen);
            return;
        }
        String search = System.getProperty("helpdesk.search");
        if (search != null) {
            ((EditText) main.findViewById(R.id.query)).setText(search);
            // Lets whatever the typed query triggers finish running before the main screen is
            // printed.
            settle();
            print(main);
        }
        // helpdesk.pause is in seconds. Unset, it is 0 and there is no wait.
        Thread.sleep(1000L * Integer.getInteger("helpdesk.pause", 0));
        // A comma-separated list of row indexes: "0,2" opens row 0 and then row 2 of the main
        // list. An empty or unset value splits into one empty string, which is skipped.
        for (String open : System.getProperty("helpdesk.open", "").split(",")) {
            if (open.isEmpty()) {
                continue;
            }
            ListView list = (ListView) main.findViewById(R.id.list);
            int row = Integer.parseInt(open);
            // Clicks the row through a freshly built view for that row, passing the row as both
            // position and id.
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
            Activity chat = next(main);
            String tag = System.getProperty("helpdesk.tag");
            if (tag != null) {
                chat.findViewById(R.id.righttext).performClick();
                settle();
                // The tag picker opens as a popup rather than an activity, so it is found through
                // the application's latest popup window.
                PopupWindow popup = shadowOf(chat.getApplication()).getLatestPopupWindow();
                TableLayout table = (TableLayout) popup.getContentView().findViewById(R.id.tablelayout);
                int n = Integer.parseInt(tag);
                // Tags sit three to a table row: tag 4 is in row 4 / 3 = 1, column 4 % 3 = 1.
                CheckBox box = (CheckBox) ((TableRow) table.getChildAt(n / 3)).getChildAt(n % 3);
                box.performClick();
                System.out.println("tag " + box.getText() + " checked: " + box.isChecked());
                settle();
            }
            if (System.getProperty("helpdesk.image") != null) {
                ListView messages = (ListView) chat.findViewById(R.id.list);
                // Only rows the list has laid out as child views are searched. The first one with
                // a visible image is clicked, its screen is opened, and the loop stops.
                for (int i = 0; i < messages.getChildCount(); i++) {
                    View image = messages.getChildAt(i).findViewById(R.id.iv_image);
                    if (image.getVisibility() == View.VISIBLE) {
                        image.performClick();
                        next(chat);
                        break;
                    }
                }
            }
        }
        String maxSessions = System.getProperty("helpdesk.maxSessions");
        if (maxSessions != null) {
            main.findViewById(R.id.righttext).performClick();
            Activity info = next(main);
            int wanted = Integer.parseInt(maxSessions);
            // The count is set as two digits, each with its own up and down buttons: 23 gives 2 on
            // the left and 3 on the right.
            step(info, R.id.left_up, R.id.left_down, R.id.left_text, wanted / 10);
            step(info, R.id.right_up, R.id.right_down, R.id.right_text, wanted % 10);
            View save = info.findViewById(R.id.tv_save);
            // Save is clicked only when the screen shows the button.
            if (save.getVisibility() == View.VISIBLE) {
                save.performClick();
                settle();
            }
            print(info);
        }
        String history = System.getProperty("helpdesk.history");
        if (history != null) {
            // History opens directly by intent for the given session id, without any click.
            show(new Intent(main, HistoryChatActivity.class).putExtra(HistoryChatActivity.EXTRA_SERVICE_SESSION_ID, history));
        }
    }

    /**
     * Clicks at most ten times and reads the shown digit before each click, so any starting value
     * reaches a wanted digit from 0 to 9. Going from 7 to 3 takes four down clicks, after which no
     * more clicks are made.
     */
    private static void step(Activity info, int up, int down, int text, int wanted) {
        for (int i = 0; i < 10; i++) {
            int now = Integer.parseInt(((TextView) info.findViewById(text)).getText().toString());
            if (now != wanted) {
                info.findViewById(now < wanted ? up : down).performClick();
            }
        }
    }

    /**
     * The activity that screen started last, shown as a device delivers it; null when it started
     * none.
     */
    private static Activity next(Activity screen) throws Exception {
        settle();
        // getNextStartedActivity consumes the intent it returns, so each started screen is taken
        // only once.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // a device parcels every intent that startActivity sends
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Reading the intent back from position 0 rebuilds its extras from bytes, so the started
        // activity gets only what survives parcelling.
        return show(Intent.CREATOR.createFromParcel(parcel));
    }

    private static Activity show(Intent intent) throws Exception {
        // The activity class is loaded by the class name in the intent's component; an intent with
        // no component fails here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start, resume and visible before its views are
        // read.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        print(activity);
        return activity;
    }

    /**
     * Lets the screen's requests answer, running the main looper for about three seconds.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            // Each round moves the looper's clock forward 50 ms and then sleeps 50 ms of real
            // time. That gives work on other threads time to post results, which the next round
            // then runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
        // The latest toast is kept for the whole run, so the same toast can print again under
        // later screens.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void print(View view, String indent) {
        // A hidden view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            // Every adapter item is printed, not only the rows on screen, by building a view for
            // each one. Each item's lines are prefixed with its index.
            System.out.println(indent + "list of " + list.getAdapter().getCount() + ":");
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                print(list.getAdapter().getView(i, null, list), indent + "  " + i + " ");
            }
        } else if (view instanceof ViewGroup) {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                // Nested groups print on lines of their own, while a group's plain views are
                // joined into one line.
                if (child instanceof ViewGroup || child instanceof ListView) {
                    print(child, indent);
                } else if (child.getVisibility() == View.VISIBLE) {
                    line.append(describe(child));
                }
            }
            if (line.length() > 0) {
                System.out.println(indent + line);
            }
        } else {
            System.out.println(indent + describe(view));
        }
    }

    private static String describe(View view) {
        // CheckBox is tested first because it is also a TextView. It prints as [x] or [ ] followed
        // by its text.
        if (view instanceof CheckBox) {
            return "[" + (((CheckBox) view).isChecked() ? "x" : " ") + "] " + ((CheckBox) view).getText() + "  ";
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Text wins over the hint. Empty text with a hint prints as <hint>, and with neither
            // nothing is printed.
            return text.getText().length() > 0 ? text.getText() + "  " : text.getHint() == null ? "" : "<" + text.getHint() + ">  ";
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            return "[image]  ";
        }
        return "";
    }
}
