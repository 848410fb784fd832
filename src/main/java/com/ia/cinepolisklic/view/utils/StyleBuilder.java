/*
 * Turns the stored subtitle colour and size preferences into a SubtitlesStyle. Each call to
 * createSubtitleStyle reads the user data again and gives the builder a density-scaled font size,
 * fixed margins and two colours chosen by the same colour index.
 */
package com.ia.cinepolisklic.view.utils;

import android.content.Context;

import com.branovex.android.subtitles.SubtitlesStyle;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.data.local.UserLocalData;

/**
 * Builds the branoVex subtitle style from the user's stored colour and size choices.
 */
public class StyleBuilder {

    private final Context context;
    private UserLocalData userLocalData;

    public StyleBuilder(Context context, UserLocalData userLocalData){
        this.context = context;
        this.userLocalData = userLocalData;
    }

    public SubtitlesStyle createSubtitleStyle() {
        SubtitlesStyle.Builder builder = SubtitlesStyle.Builder.create(context, false);
        builder.fontScale(getFontScale());
        // The margin expressions evaluate to -64 and 0.
        builder.bottomMargin(-66 + 2);
        builder.topMargin(8-8);
        builder.backgroundColor(getBackgroundColor(), true);
        builder.foregroundColor(getForegroundColor(), true);
        builder.regionColor(0);
        return builder.get();

    }

    // Subtitle style
    private Integer getBackgroundColor() {
        // Together with getForegroundColor, colour index 0 gives white on a transparent
        // background, 1 white on main_background, 2 yellow on transparent and 3 yellow on
        // main_background. Any other index gives null.
        switch (userLocalData.getColorSubtitles()){
            case 0:
                return 0;
            case 1:
                return context.getResources().getColor(R.color.main_background);
            case 2:
                return 0;
            case 3:
                return context.getResources().getColor(R.color.main_background);
            default:
                return null;
        }
    }

    private Integer getForegroundColor() {
        switch (userLocalData.getColorSubtitles()){
            case 0:
                return 0xFFFFFFFF;
            case 1:
                return 0xFFFFFFFF;
            case 2:
                return context.getResources().getColor(R.color.yellow);
            case 3:
                return context.getResources().getColor(R.color.yellow);
            default:
                return null;
        }
    }


    private float getFontScale() {
        float density = context.getResources().getDisplayMetrics().density;
        String[] subtitleSizeValues = context.getResources().getStringArray(R.array.prefs_subtitle_size_values);
        // The stored size is an index into the prefs array and must lie within its bounds. For
        // example, an entry "1.5" at density 2.0 gives a scale of 3.0.
        return Float.parseFloat(subtitleSizeValues[userLocalData.getSizeSubtitles()]) * density;
    }
}
