package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Pro.MahaPro.videos03.videomaker.R;
import com.videolib.libffmpeg.AudioFileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for the device: a media store holding audio files with their real durations, a media
 * player that knows them, and a launcher. As a run (mvn -B -q test -Dtest=Device -Dsongs=DIR) it
 * puts the files of DIR into the media store, starts the app, prints what the screen shows and
 * writes a picture of it to target/device.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {
    @Test
    public void start() throws Exception {
        addSongs(new File(System.getProperty("songs")).listFiles());
        Activity activity = startLauncher().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View screen = activity.getWindow().getDecorView();
        print(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/device.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }

    /** Sets up an empty media store, then adds each song, titled by its file name. */
    public static void addSongs(File... songs) {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        for (File song : songs) {
            int duration = AudioFileUtils.getDuration(song.getPath());
            ContentValues values = new ContentValues();
            values.put("title", song.getName().replaceFirst("\\.[^.]*$", ""));
            values.put("_data", song.getPath());
            values.put("_display_name", song.getName());
            values.put("duration", duration);
            values.put("is_music", 1);
            RuntimeEnvironment.getApplication().getContentResolver()
                    .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()),
                    new ShadowMediaPlayer.MediaInfo(duration, 0));
        }
    }

    /** Starts the manifest's launcher activity, as a home screen does, and waits until its songs are listed. */
    public static ActivityController<? extends Activity> startLauncher() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ActivityInfo info = context.getPackageManager().resolveActivity(intent, 0).activityInfo;
        intent.setClassName(info.packageName, info.name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(info.name).asSubclass(Activity.class), intent).setup();
        RecyclerView list = controller.get().findViewById(R.id.rvMusicList);
        waitFor(() -> list.getAdapter() != null);
        return controller;
    }

    /** Runs the main looper until the condition holds: background work posts back to it. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
