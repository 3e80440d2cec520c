package com.velbevo.FastShootPiPuls.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;

/*
 * Shows a motion-JPEG stream. While playing, a background thread reads the frames of the current
 * source and the view draws the latest one, scaled to fit and centred. The last frame stays shown
 * after the stream stops.
 */
public class MJpegView extends View {
    /** Pause of the reading thread while no source is set. */
    private static final long WAIT_FOR_SOURCE = 100;

    private MJpegInputStream source;
    private Thread playThread;
    private Bitmap frame;
    private final Rect frameRect = new Rect();

    public MJpegView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the stream to read from; null detaches. A replaced stream is closed on its own thread:
     * closing waits for a read in progress, which lasts until the camera's next frame.
     */
    public void setSource(MJpegInputStream source) {
        final MJpegInputStream old;
        synchronized (this) {
            old = this.source;
            this.source = source;
        }
        if (old != null && old != source) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        old.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }, "MJpegView close").start();
        }
    }

    /**
     * Starts the reading thread; it waits for a source when none is set.
     */
    public synchronized void play() {
        if (playThread != null) {
            return;
        }
        playThread = new Thread(new Runnable() {
            @Override
            public void run() {
                readFrames(Thread.currentThread());
            }
        }, "MJpegView");
        playThread.start();
    }

    /**
     * Ends the reading thread; a thread blocked on the stream ends when the stream is closed or
     * after its next frame.
     */
    public synchronized void stopPlay() {
        if (playThread != null) {
            playThread.interrupt();
            playThread = null;
        }
    }

    private synchronized boolean isPlaying(Thread thread) {
        return playThread == thread;
    }

    private synchronized MJpegInputStream getSource() {
        return source;
    }

    private void readFrames(Thread self) {
        while (isPlaying(self)) {
            MJpegInputStream in = getSource();
            if (in == null) {
                try {
                    Thread.sleep(WAIT_FOR_SOURCE);
                } catch (InterruptedException e) {
                    return;
                }
                continue;
            }
            try {
                Bitmap bitmap = in.readMJpegFrame();
                if (bitmap != null && isPlaying(self)) {
                    synchronized (this) {
                        frame = bitmap;
                    }
                    postInvalidate();
                }
            } catch (IOException e) {
                // The stream ended or was closed: detach it unless another one has replaced it.
                synchronized (this) {
                    if (source == in) {
                        source = null;
                    }
                }
                try {
                    in.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap;
        synchronized (this) {
            bitmap = frame;
        }
        if (bitmap == null) {
            return;
        }
        float scale = Math.min(getWidth() / (float) bitmap.getWidth(),
                getHeight() / (float) bitmap.getHeight());
        int width = Math.round(bitmap.getWidth() * scale);
        int height = Math.round(bitmap.getHeight() * scale);
        int left = (getWidth() - width) / 2;
        int top = (getHeight() - height) / 2;
        frameRect.set(left, top, left + width, top + height);
        canvas.drawBitmap(bitmap, null, frameRect, null);
    }
}
