/*
 * Supplies full-screen pages for a list of FileItems to a ViewPager, and each page view is its own
 * key. instantiateItem inflates a page and loads the file's image. Once the image is loaded, the
 * page shows a play sign for non-picture items and attaches zoom handling, which is enabled only
 * for pictures. Tapping the play sign opens PlayLocalVideoActivity for that file, and destroyItem
 * removes the page view that instantiateItem added.
 */
package com.taltalia.eye.file.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.golite.eye.R;
import com.qing.mvpart.util.ImageLoader;
import com.taltalia.eye.file.data.model.FileItem;
import com.taltalia.eye.file.view.PhotoPagerActivity;
import com.taltalia.eye.file.view.PlayLocalVideoActivity;
import com.taltalia.eye.publico.widget.photoview.ImageViewAttacher;

import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {

    private Context context;
    private List<FileItem> files;

    public PhotoPagerAdapter(Context context, List<FileItem> files) {
        this.context = context;
        this.files = files;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself, so identity is the match.
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated without a parent; container.addView below attaches it, and destroyItem removes
        // it later.
        View view = LayoutInflater.from(context).inflate(R.layout.file_pager_item_photo, null);
        ImageView iv_file_photo = view.findViewById(R.id.iv_file_photo);
        ImageView iv_file_video_sign = view.findViewById(R.id.iv_file_video_sign);
        FileItem item = files.get(position);
        // type 0 is a picture
        boolean isPhotoFile = (item.getType() == 0);

        // The extras carry the file path and the current rendered height of the photo view. They
        // also carry the title text, but only when the host is PhotoPagerActivity.
        iv_file_video_sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PlayLocalVideoActivity.class);
                intent.putExtra("filePath", item.getPath());
                intent.putExtra("imageHeight", iv_file_photo.getHeight());
                if (context instanceof PhotoPagerActivity) {
                    PhotoPagerActivity activity = (PhotoPagerActivity) context;
                    String title = activity.getTitleText();
                    intent.putExtra("title", title);
                }
                context.startActivity(intent);
            }
        });

        String path = item.getPath();
        ImageLoader.load(context, path, iv_file_photo, new ImageLoader.Callback() {
            @Override
            public boolean onResourceReady(Drawable resource) {
                // Everything specific to the page waits until the drawable is ready, so the play
                // sign keeps the layout's visibility and no zoom attacher exists before then. Zoom
                // is off for videos, so they stay at FIT_CENTER.
                iv_file_photo.setImageDrawable(resource);
                iv_file_video_sign.setVisibility(isPhotoFile ? View.GONE : View.VISIBLE);
                ImageViewAttacher attacher = new ImageViewAttacher(iv_file_photo);
                attacher.setZoomable(isPhotoFile);
                attacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
                return true;
            }
        });

        container.addView(view);
        return view;
    }

}
