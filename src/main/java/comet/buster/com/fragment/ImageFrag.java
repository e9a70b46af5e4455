/*
 * A pager page that passes its three strings through the fragment arguments and reads them back in
 * onCreateView. It hands the chosen image URL to ImageCaching and starts FullViewImag on a tap.
 */
package comet.buster.com.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import comet.buster.com.R;
import comet.buster.com.activity.FullViewImag;
import comet.buster.com.other.Const;
import comet.buster.com.other.ImageCaching;

/**
 * One image page of a pager. It shows thumbnail1 (or images when that is empty); a tap opens the
 * full image with the heading as title.
 */
public class ImageFrag extends Fragment {

    /**
     * The framework recreates fragments through this no-argument constructor and restores the
     * saved arguments, which is why the three-argument constructor keeps its values in a Bundle
     * rather than in fields.
     */
    public ImageFrag() {
    }

    public ImageFrag(String images, String thumbnail1, String heading) {
        Bundle b = new Bundle();
        b.putString("images", images);
        b.putString("thumbnail1", thumbnail1);
        b.putString("heading", heading);
        setArguments(b);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.image_frag, container, false);
        // With no arguments every value reads as "", and ImageCaching returns at once for an empty
        // URL, so the page stays blank.
        Bundle b = getArguments() != null ? getArguments() : new Bundle();
        final String images = b.getString("images", "");
        final String heading = b.getString("heading", "");
        String thumbnail1 = b.getString("thumbnail1", "");
        ImageView imv = v.findViewById(R.id.imv);
        // A non-empty thumbnail1 wins: thumbnail1 "" with images "u" loads "u", while thumbnail1
        // "t" loads "t".
        ImageCaching.loadImageNorm(imv, getActivity(), thumbnail1.length() > 0 ? thumbnail1 : images);
        imv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), FullViewImag.class);
                // The full-screen view always gets images, never the thumbnail.
                i.putExtra(Const.url, images);
                i.putExtra(Const.title, heading);
                startActivity(i);
            }
        });
        return v;
    }
}
