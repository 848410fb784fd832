/*
 * A style observer that also supplies its own preview view and accepts sample caption text.
 */
package com.branovex.android.subtitles;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

public interface SubtitlesPreview extends SubtitlesStyleObserver {

    @NonNull
    View getView(@NonNull Context context);

    void setText(@NonNull String cationText);
}
