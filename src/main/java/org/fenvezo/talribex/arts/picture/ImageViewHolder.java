/*
 * Fills one pager page from a Cursor row. It reads the row's original image URL and looks under
 * the external public folder "fenvezo/talribex-image" for a saved copy with the URL's file name.
 * It loads that copy into a zoomable PhotoView through Picasso, or otherwise loads the URL itself.
 */
package org.fenvezo.talribex.arts.picture;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.ViewHolder;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.talribex.database.ImageDao;
import org.talribex.util.disk.MyEnvironment;
import org.fenvezo.talribex.R;

import uk.co.senab.photoview.PhotoView;

/**
 * Description: ViewHolder for image view pager
 */
public class ImageViewHolder extends ViewHolder<Cursor> {
    final PhotoView photoView;
    final TextView textView;
    private Context context;

    public ImageViewHolder(Context context, View convertView) {
        super(context, convertView);
        this.context = context;
        photoView = (PhotoView) convertView.findViewById(R.id.pv_image);
        textView = (TextView) convertView.findViewById(R.id.tv_description);
    }

    @Override
    public void populateViews(Cursor data) {

        // The cursor must already be positioned on the row to show; the column index comes from
        // ImageDao.
        String imageUrl = data.getString(ImageDao.Original_urlColumnIndex);


        // get image file
        File targetFile = null;
        try {
            targetFile = MyEnvironment.getDestinationInExternalPublicDir("fenvezo/talribex-image",
                    FilenameUtils.getName(imageUrl));
            // if file exist, set file path
            if (targetFile.exists()) {
                Picasso.with(context).load(targetFile.getAbsoluteFile()).skipMemoryCache()
                        .fit()
                        .centerInside().into(photoView);
            } else {
                // if file not exist, set website url
                Picasso.with(context).load(imageUrl).skipMemoryCache()
                        .fit()
                        .centerInside().into(photoView);
            }

        } catch (Exception e) {
            // if have an error, set website url
            Picasso.with(context).load(imageUrl).skipMemoryCache().fit().centerInside().into(photoView);
        }
    }

}
