// Small working replacement for the remote config client. Its server is the source that the system
// property "remoteconfig.source" names (a file or loopback URL of key=value lines).
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private final Properties active = new Properties();
    private final Properties fetched = new Properties();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** Reads the defaults resource: entry elements, each with a key and a value. */
    public void setDefaults(int resourceId) {
        try (XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(resourceId)) {
            String key = null;
            for (int event = parser.next(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlResourceParser.START_TAG && parser.getName().equals("key")) {
                    key = parser.nextText();
                } else if (event == XmlResourceParser.START_TAG && parser.getName().equals("value")) {
                    active.setProperty(key, parser.nextText());
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Finishes before returning and ignores cacheExpirationSeconds, so every call rereads the
     * source, unlike the client's cached, asynchronous fetch; an unset property fails the task.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        String source = System.getProperty("remoteconfig.source");
        try (InputStream in = new URL(source).openStream()) {
            Properties values = new Properties();
            values.load(in);
            fetched.putAll(values);
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** Activates the fetched values. */
    public void b() {
        active.putAll(fetched);
    }

    /** Activates the fetched values, as b() does. */
    public void c() {
        b();
    }
}
