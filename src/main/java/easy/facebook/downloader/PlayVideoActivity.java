package easy.facebook.downloader;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.app.ActivityCompat;

import easy.facebook.downloader.service.DownloadJob;
import easy.facebook.downloader.utils.ThemeHelper;

import java.util.ArrayList;

/**
 * Plays one video from video_url_key, titled with album_url_key. When the video's id came with the
 * intent, the download action queues it with DownloadJob.
 */
public class PlayVideoActivity extends BaseActivity {

    static final int PERMISSION_REQUEST_WRITE_STORAGE = 113;

    private VideoView videoView;
    private String title;
    private String videoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeHelper.setTheme(this, -1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nav_back);

        String url = getIntent().getStringExtra("video_url_key");
        title = getIntent().getStringExtra("album_url_key");
        videoId = getIntent().getStringExtra("videoId");
        if (!TextUtils.isEmpty(title)) {
            getSupportActionBar().setTitle(title);
        }

        progressBar = findViewById(R.id.progressBar);
        videoView = findViewById(R.id.videoView);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progressBar.setVisibility(View.GONE);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(PlayVideoActivity.this, "Cannot play this video.", Toast.LENGTH_SHORT).show();
                // Handled here, so the system's error dialog is not shown.
                return true;
            }
        });

        if (!TextUtils.isEmpty(url)) {
            videoView.setVideoURI(Uri.parse(url));
            videoView.start();
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only a video known by its id can be downloaded.
        if (!TextUtils.isEmpty(videoId)) {
            getMenuInflater().inflate(R.menu.main_context_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.ic_download:
                if (checkWriteStoragePermission()) {
                    ArrayList<String> ids = new ArrayList<>();
                    ids.add(videoId);
                    Intent intentService = new Intent(this, DownloadJob.class);
                    intentService.setAction("download_video_by_ids");
                    intentService.putExtra("user_owner_name_key", title);
                    intentService.putStringArrayListExtra("download_ids", ids);
                    startService(intentService);
                    Toast.makeText(this, "Downloading this video...", Toast.LENGTH_SHORT).show();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * True when write access is granted; otherwise asks for it and returns false, so the user taps
     * download again once it is granted.
     */
    boolean checkWriteStoragePermission() {
        if (checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_WRITE_STORAGE);
        return false;
    }
}
