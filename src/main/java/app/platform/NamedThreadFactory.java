package app.platform;

import java.util.concurrent.ThreadFactory;

import org.apache.tika.concurrent.SimpleThreadPoolExecutor;

public final class NamedThreadFactory implements ThreadFactory {
    public final int type;

    public NamedThreadFactory(int type) {
        this.type = type;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        // Types 0 and 1 get fixed thread names. Any other type gets a thread from the thread
        // factory of Tika's SimpleThreadPoolExecutor.
        switch (type) {
            case 0:
                return new Thread(runnable, "sampleapp-crypto");
            case 1:
                return new Thread(runnable, "ExoPlayer:AudioTrackReleaseThread");
        }

        return new SimpleThreadPoolExecutor().getThreadFactory().newThread(runnable);
    }
}
