/*
 * Wraps Glide to put an image from a url into an ImageView. load applies a cross-fade and, on
 * request, a circle crop; loadResize forces a target size instead and has no cross-fade. In both,
 * a positive placeholderId adds that placeholder, and a missing context or view means no request
 * is made.
 */
package com.garletor.radyo7.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

public class LoadImage {

    /**
     * Nothing happens when context or imageView is null or url fails isNotNull, so the view keeps
     * its current image. isCircular must not be null, since comparing it with true unboxes it.
     */
    public void load(Context context, String url, ImageView imageView, Boolean isCircular, int placeholderId) {
        if (context != null) {
            if (imageView != null) {
                if (Config.isNotNull(url)) {
                    if (isCircular == true) {
                        // A placeholderId of zero or below means no placeholder, since valid
                        // resource ids are positive.
                        if (placeholderId > 0) {
                            Glide.with(context)
                                    .load(url)
                                    .transition(DrawableTransitionOptions.withCrossFade())
                                    .placeholder(placeholderId)
                                    .apply(RequestOptions.circleCropTransform())
                                    .into(imageView);

                        } else {
                            Glide.with(context)
                                    .load(url)
                                    .transition(DrawableTransitionOptions.withCrossFade())
                                    .apply(RequestOptions.circleCropTransform())
                                    .into(imageView);
                        }
                    } else {
                        if (placeholderId > 0) {
                            Glide.with(context)
                                    .load(url)
                                    .transition(DrawableTransitionOptions.withCrossFade())
                                    .placeholder(placeholderId)
                                    .into(imageView);
                        } else {
                            Glide.with(context)
                                    .load(url)
                                    .transition(DrawableTransitionOptions.withCrossFade())
                                    .into(imageView);
                        }
                    }
                }
            }
        }
    }

    public void loadResize(Context context, String url, ImageView imageView, int placeholderId, int imageWidth, int imageHeight) {
        // The sized path needs both dimensions above zero: 300x300 loads at that size, while 0x300
        // falls through to the unsized load below.
        if (context != null && imageView != null && Config.isNotNull(url) && imageWidth > 0 && imageHeight > 0) {

            if (placeholderId > 0) {
                Glide.with(context)
                        .load(url)
                        .placeholder(placeholderId)
                        .apply(new RequestOptions().override(imageWidth, imageHeight))
                        .into(imageView);
            } else {
                Glide.with(context)
                        .load(url)
                        .apply(new RequestOptions().override(imageWidth, imageHeight))
                        .into(imageView);
            }

        } else if (context != null && imageView != null) {
            // A missing url or a non-positive size falls back to an unsized load with the same
            // arguments; without a context or a view nothing is loaded.
            if (placeholderId > 0) {
                Glide.with(context)
                        .load(url)
                        .placeholder(placeholderId)
                        .into(imageView);
            } else {
                Glide.with(context)
                        .load(url)
                        .into(imageView);
            }
        }
    }
}
