// Stand-in for PictureSelector (com.luck.picture.lib.PictureSelector): picking goes to the platform's image picker;
// the returned URIs become LocalMedia with a readable file path; preview opens ACTION_VIEW.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PictureSelector {
    private static Context appContext;
    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /** Only images are picked (PictureMimeType.ofImage()). */
    public PictureSelectionModel openGallery(int mimeType) {
        // The mimeType argument is ignored here, while the library's gallery shows video or audio
        // for the other PictureMimeType kinds.
        return new PictureSelectionModel(activity);
    }

    /** The picked images of a picker result; content URIs are copied into the picker's cache folder. */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        // The library reads the chosen LocalMedia list from the result intent's extras and copies
        // no files. Here, each returned URI becomes a file path. A URI that cannot be read is
        // dropped, so the list can be shorter than the pick.
        List<Uri> uris = new ArrayList<>();
        if (data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        List<LocalMedia> result = new ArrayList<>();
        for (int i = 0; i < uris.size(); i++) {
            String path = readablePath(uris.get(i), i);
            if (path != null) {
                LocalMedia media = new LocalMedia();
                media.setPath(path);
                media.setCompressPath(path);
                result.add(media);
            }
        }
        return result;
    }

    private static String readablePath(Uri uri, int index) {
        if (uri == null) return null;
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        if (appContext == null) return null;
        String ext = null;
        try {
            ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(appContext.getContentResolver().getType(uri));
        } catch (RuntimeException e) {
            Log.w("PictureSelector", "no type for " + uri, e);
        }
        File out = new File(PictureFileUtils.cacheDir(appContext),
                "IMG_" + System.currentTimeMillis() + "_" + index + "." + (ext == null ? "jpg" : ext));
        try (InputStream in = appContext.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            Log.w("PictureSelector", "cannot read " + uri, e);
            return null;
        }
    }

    /** Shows the image at position in the platform's viewer (a URL or a local path). */
    public void externalPicturePreview(int position, String directoryPath, List<LocalMedia> medias) {
        // directoryPath is ignored and only the one image at position is opened, unlike the
        // library's own preview, which pages through all the medias.
        if (medias == null || position < 0 || position >= medias.size()) return;
        String path = medias.get(position).getPath();
        if (path == null) return;
        Uri uri = path.startsWith("/") ? Uri.fromFile(new File(path)) : Uri.parse(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (RuntimeException e) { // no viewer, or a file URI refused by the platform
            Log.w("PictureSelector", "no viewer for " + uri, e);
        }
    }
}
