// Stand-in (stubs/) for the report viewer's image cleaner: while it runs for a web application, it
// deletes every period the images older than maxAge (milliseconds) that the viewer left in the
// application's temporary directory (viewer-images). No viewer runs here, so it finds none.
package com.dranetor.report.web.viewer;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.ServletContext;

public class CrystalImageCleaner {
    private static final String TIMER = CrystalImageCleaner.class.getName();

    /** Starts the cleaner of the application, unless it runs already. */
    public static synchronized void start(ServletContext context, long period, final long maxAge) {
        if (context.getAttribute(TIMER) != null)
            return;
        final File images = new File((File) context.getAttribute("javax.servlet.context.tempdir"), "viewer-images");
        Timer timer = new Timer("viewer image cleaner", true);
        timer.schedule(new TimerTask() {
            public void run() {
                File[] files = images.listFiles();
                for (int i = 0; files != null && i < files.length; i++)
                    if (files[i].lastModified() < System.currentTimeMillis() - maxAge)
                        files[i].delete();
            }
        }, period, period);
        context.setAttribute(TIMER, timer);
    }

    public static synchronized void stop(ServletContext context) {
        Timer timer = (Timer) context.getAttribute(TIMER);
        if (timer != null)
            timer.cancel();
        context.removeAttribute(TIMER);
    }
}
