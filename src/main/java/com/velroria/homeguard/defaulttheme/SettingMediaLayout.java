/*
 * Media settings card. onFinishInflate looks up its views, sends the video and image buttons to
 * this class's onClick, which starts the picker activities for result, sends the four slot frames
 * to mHistoryClickListener, and queues mRefreshTask one second later. loadImages fills mThumbs
 * from the '|'-separated image paths in prefs, one bitmap per thumbViews slot, and recycles the
 * bitmaps it replaces. applyCurrentMedia saves the media manager's current index, switches the
 * page group between its image and video widget, marks the matching slot and posts mRefreshTask at
 * once.
 */
package com.velroria.homeguard.defaulttheme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroria.homeguard.R;
import com.velroria.homeguard.commonui.HgImageViewWidgetGallery;
import com.velroria.homeguard.commonui.HgVideoPreview;
import com.velroria.homeguard.libs.DeviceUtils;
import com.velroria.homeguard.libs.page.PageGroup;
import com.velroria.homeguard.libs.page.PageLayout;
import com.velroria.homeguard.libs.widget.HgImageWidget;
import com.velroria.homeguard.libs.widget.HgVideoWidget;

public class SettingMediaLayout extends SettingCardLayout implements View.OnClickListener {
    TextView titleText;
    LinearLayout videoRow;
    LinearLayout imageRow;
    ImageView playIcon;
    ImageView previewImage;
    private RelativeLayout videoButton;
    private RelativeLayout imageButton;
    private ImageView slotIcon0;
    private ImageView slotIcon1;
    ImageView slotIcon2;
    ImageView slotIcon3;
    FrameLayout slotFrame0;
    FrameLayout slotFrame1;
    FrameLayout slotFrame2;
    FrameLayout slotFrame3;
    /**
     * Nine slots, matched by index to thumbViews. Slot i holds the bitmap decoded from stored path
     * i.
     */
    Bitmap[] mThumbs = new Bitmap[9];
    /**
     * This and mRefreshTask are built in field initializers, so both exist before onFinishInflate
     * uses them.
     */
    private View.OnClickListener mHistoryClickListener = new HistoryClickListener(this);
    Runnable mRefreshTask = new SettingMediaUpdater(this);
    ImageView[] thumbViews = new ImageView[9];

    public SettingMediaLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.previewImage = findViewById(R.id.previewimage);
        this.videoRow = findViewById(R.id.videorow);
        this.imageRow = findViewById(R.id.imagerow);
        for (int i = 0; i < this.thumbViews.length; i++) {
            // Looks up thumb0 + i for i from 0 to 8, so the nine thumbnail ids must be consecutive
            // numbers in R.
            this.thumbViews[i] = findViewById(R.id.thumb0 + i);
        }
        this.playIcon = findViewById(R.id.playicon);
        this.videoButton = findViewById(R.id.videosettingbutton);
        this.imageButton = findViewById(R.id.imagesettingbutton);
        this.slotIcon0 = findViewById(R.id.slot0icon);
        this.slotIcon1 = findViewById(R.id.slot1icon);
        this.slotIcon2 = findViewById(R.id.slot2icon);
        this.slotIcon3 = findViewById(R.id.slot3icon);
        this.slotFrame0 = findViewById(R.id.slot0icon_frame);
        this.slotFrame1 = findViewById(R.id.slot1icon_frame);
        this.slotFrame2 = findViewById(R.id.slot2icon_frame);
        this.slotFrame3 = findViewById(R.id.slot3icon_frame);
        this.videoButton.setOnClickListener(this);
        this.imageButton.setOnClickListener(this);
        this.slotFrame0.setOnClickListener(this.mHistoryClickListener);
        this.slotFrame1.setOnClickListener(this.mHistoryClickListener);
        this.slotFrame2.setOnClickListener(this.mHistoryClickListener);
        this.slotFrame3.setOnClickListener(this.mHistoryClickListener);
        this.titleText = findViewById(R.id.current_title);
        scheduleRefresh();
    }

    private void scheduleRefresh() {
        // postDelayed on this view runs mRefreshTask on the UI thread after 1000 ms.
        postDelayed(this.mRefreshTask, 1000L);
    }

    /**
     * Decodes at most nine stored images into mThumbs with two passes per file, bounds first and
     * then pixels, and clears the slots past the stored path count.
     */
    final void loadImages() {
        // Image paths are stored as one '|'-separated string
        String fileList = this.prefs.getString("com.velroria.homeguard.DEFAULT.IMAGE_FILEPATH", "");
        String[] filePaths = fileList.split("[|]");
        int imageCount = filePaths.length;
        // Capped at the nine slots. For example, twelve stored paths decode only the first nine
        // and ignore the rest.
        if (imageCount > 9) {
            imageCount = 9;
        }
        BitmapFactory.Options opt = new BitmapFactory.Options();
        int i;
        for (i = 0; i < imageCount; i++) {
            int w, h;
            try {
                // Read only the bounds first to pick a sample size
                opt.inJustDecodeBounds = true;
                // One Options object serves every file, so the sample size left from the previous
                // file is reset before each bounds pass.
                opt.inSampleSize = 1;
                BitmapFactory.decodeFile(filePaths[i], opt);
                // A cancelled bounds pass, an unknown size or an exception skips this file and
                // leaves whatever bitmap its slot already held.
                if (!opt.mCancel && opt.outWidth != -1 && opt.outHeight != -1) {
                    w = opt.outWidth;
                    h = opt.outHeight;
                } else {
                    continue;
                }
            } catch (Exception e) {
                continue;
            }
            // Every slot's sample size is computed against thumbViews[1], using this image's width
            // and height.
            opt.inSampleSize = DeviceUtils.calcScale(this.thumbViews[1], w, h);
            opt.inJustDecodeBounds = false;
            Log.d("HomeGuard", "src : " + filePaths[i] + " index : " + i + " samplesize:" + opt.inSampleSize);
            Bitmap imgBmp = BitmapFactory.decodeFile(filePaths[i], opt);
            // The slot's previous bitmap is recycled before the new one is stored. A null result
            // from a failed decode is still stored, which leaves the slot empty.
            if (this.mThumbs[i] != null && !this.mThumbs[i].isRecycled()) {
                this.mThumbs[i].recycle();
                this.mThumbs[i] = null;
            }
            this.mThumbs[i] = imgBmp;
        }
        // Slots from imageCount up to 8 have no path. For example, with three paths, slots 3 to 8
        // are recycled and set to null.
        for (i = imageCount; i < 9; i++) {
            if (this.mThumbs[i] != null && !this.mThumbs[i].isRecycled()) {
                this.mThumbs[i].recycle();
                this.mThumbs[i] = null;
            }
        }
    }

    /**
     * A non-null bitmap is shown and its parent made VISIBLE. Null shows the placeholder and
     * hides the parent as INVISIBLE, which keeps its layout space.
     */
    void setThumbnail(ImageView iv, Bitmap b) {
        Log.d("HomeGuard", "iv:" + iv + " b:" + b);
        if (b != null) {
            iv.setImageBitmap(b);
            ((View) iv.getParent()).setVisibility(View.VISIBLE);
            return;
        }
        iv.setImageResource(R.drawable.list_over_b);
        ((View) iv.getParent()).setVisibility(View.INVISIBLE);
    }

    /**
     * Both pickers start for a result on the host activity, with request code 100 for video and
     * 101 for images. Clicks on other views do nothing.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        Log.d("HomeGuard", "v : " + v);
        if (v.equals(this.videoButton)) {
            // this.context must be an Activity, or the cast on the next line throws
            // ClassCastException.
            intent = new Intent(this.context, HgVideoPreview.class);
            ((Activity) this.context).startActivityForResult(intent, 100);
        } else if (v.equals(this.imageButton)) {
            intent = new Intent(this.context, HgImageViewWidgetGallery.class);
            ((Activity) this.context).startActivityForResult(intent, 101);
        }
    }

    public void applyCurrentMedia() {
        MediaInfoManager infoManager = this.pageGroup.getMediaInfo();
        MediaInfoManager.MediaItem item = infoManager.getCurrent();
        SharedPreferences.Editor editor = this.prefs.edit();
        // The index is saved before any widget changes, and commit writes it synchronously.
        editor.putInt("com.velroria.homeguard.DEFAULT.CURRENT_MEDIA", infoManager.getCurrentIndex());
        editor.commit();
        int type = item.type;
        HgVideoWidget videoWidget = this.pageGroup.findVideoWidget();
        HgImageWidget imageWidget = this.pageGroup.findImageWidget();
        // Types 4 and 2 take the image path: the video widget hides and the image widget reloads.
        // Every other type releases the image widget and shows the blurred video.
        if (type == 4 || type == 2) {
            videoWidget.hide();
            imageWidget.onDataChanged();
        } else {
            imageWidget.release();
            videoWidget.setVisibility(View.VISIBLE);
            PageLayout pageLayout = this.pageGroup.getPageLayout(0);
            if (videoWidget != null) {
                this.pageGroup.applyBlurredVideo(pageLayout, videoWidget);
            }
        }
        selectTab(infoManager.getCurrentIndex(), type);
        // post queues the refresh for the next pass of the UI loop, not after the one-second delay
        // used at inflation.
        post(this.mRefreshTask);
    }

    private void clearSelection() {
        this.slotFrame0.setSelected(false);
        this.slotFrame1.setSelected(false);
        this.slotFrame2.setSelected(false);
        this.slotFrame3.setSelected(false);
    }

    /**
     * Clears all four frames, then selects one. Index 0 or 1 picks its own frame. Index 2 or 3
     * picks slotFrame3 for type 4 and slotFrame2 for any other type, so index 2 with type 4
     * selects slotFrame3. Other indexes leave none selected.
     */
    void selectTab(int index, int type) {
        clearSelection();
        switch (index) {
            case 0:
                this.slotFrame0.setSelected(true);
                return;
            case 1:
                this.slotFrame1.setSelected(true);
                return;
            case 2:
                if (type == 4) {
                    this.slotFrame3.setSelected(true);
                    return;
                } else {
                    this.slotFrame2.setSelected(true);
                    return;
                }
            case 3:
                if (type == 4) {
                    this.slotFrame3.setSelected(true);
                    return;
                } else {
                    this.slotFrame2.setSelected(true);
                    return;
                }
            default:
                return;
        }
    }

    @Override
    protected void setPageGroup(PageGroup p) {
        super.setPageGroup(p);
    }

    /**
     * Writes the item's path, width, height and running time, and resets position to 1 and pause
     * to false, all in one commit.
     */
    void saveVideoSettings(MediaInfoManager.MediaItem item) {
        // getBytes() uses the platform default charset, which is UTF-8 on Android, and NO_WRAP
        // keeps the Base64 text on one line.
        String filePath = Base64.encodeToString(item.path.getBytes(), Base64.NO_WRAP);
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("com.velroria.homeguard.DEFAULT.VIDEO_FILEPATH", filePath);
        editor.putInt("com.velroria.homeguard.DEFAULT.VIDEO_WIDTH", item.width);
        editor.putInt("com.velroria.homeguard.DEFAULT.VIDEO_HEIGHT", item.height);
        editor.putInt("com.velroria.homeguard.DEFAULT.VIDEO_CURRPOS", 1);
        editor.putBoolean("com.velroria.homeguard.DEFAULT.VIDEO_PAUSE", false);
        editor.putInt("com.velroria.homeguard.DEFAULT.VIDEO_RUNTIME", item.runningTime);
        editor.commit();
    }
}
