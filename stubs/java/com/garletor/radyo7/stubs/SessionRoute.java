/*
 * Stand-in for Android's media session service, which Robolectric leaves out: a media controller's
 * transport command (play, pause, next, previous) reaches the app's session as the service
 * delivers it, through the session's own ISessionCallback (MediaSession.CallbackStub). Used with
 * @Config(shadows = {SessionRoute.Session.class, SessionRoute.Controls.class}).
 */
package com.garletor.radyo7.stubs;

import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SessionRoute {

    private static final List<MediaSession> SESSIONS = new CopyOnWriteArrayList<>();

    private SessionRoute() {
    }

    /** Each session whose token is handed out is known. */
    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @RealObject
        private MediaSession session;

        @Implementation
        protected MediaSession.Token getSessionToken() {
            if (!SESSIONS.contains(session)) {
                SESSIONS.add(session);
            }
            return ReflectionHelpers.getField(session, "mSessionToken");
        }
    }

    /** A controller's command goes to the session its token names. */
    @Implements(MediaController.TransportControls.class)
    public static class Controls {
        @RealObject
        private MediaController.TransportControls controls;

        @Implementation
        protected void play() {
            send("onPlay");
        }

        @Implementation
        protected void pause() {
            send("onPause");
        }

        @Implementation
        protected void skipToNext() {
            send("onNext");
        }

        @Implementation
        protected void skipToPrevious() {
            send("onPrevious");
        }

        private void send(String command) {
            MediaController controller = ReflectionHelpers.getField(controls, "this$0");
            for (MediaSession session : SESSIONS) {
                if (session.getSessionToken() != controller.getSessionToken()) {
                    continue;
                }
                Object stub = ReflectionHelpers.getField(session, "mCbStub");
                ReflectionHelpers.callInstanceMethod(stub, command,
                        ReflectionHelpers.ClassParameter.from(String.class, controller.getPackageName()),
                        ReflectionHelpers.ClassParameter.from(int.class, Process.myPid()),
                        ReflectionHelpers.ClassParameter.from(int.class, Process.myUid()));
            }
        }
    }
}
