/*
 * Builds a player settings dialog that lists the current content's audio and subtitle tracks as
 * radio buttons and lets the user pick a subtitle color and size. newInstance asks the player for
 * the tracks, turns them into label arrays and 1-based selected ids through getItems and
 * collectItems, and stores both in the fragment arguments. onCreateDialog reads them back, and
 * onActivityCreated adds one button per label and checks the saved choices. Track changes go
 * straight to the player controller of the host activity, which must implement PlayerViewProvider.
 * Color and size are saved in UserLocalData and sent to the listener as a new SubtitlesStyle, so
 * the listener must be set before any color or size button is clicked.
 */
package com.ia.cinepolisklic.view.dialogs.player;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.branovex.android.player.IPlayerView;
import com.branovex.android.player.PlayerView;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.subtitles.SubtitlesStyle;
import com.branovex.android.views.PlayerViewProvider;
import com.branovex.utils.Converter;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.data.local.UserLocalData;
import com.ia.cinepolisklic.domain.interactor.UserInteractor;
import com.ia.cinepolisklic.view.utils.StyleBuilder;

import java.util.List;

/**
 * DialogFragment para mostrar dialogo con selecciones de audio y subtitles
 */
public class SettingsDialog extends DialogFragment {

    /**
     * Argument keys shared by newInstance and onCreateDialog. The values stored under
     * ARG_SELECTED_* are radio button ids, which are one more than the list index.
     */
    public static final String ARG_ITEMS_AUDIO = "items_audio";
    public static final String ARG_ITEMS_SUBTITLES = "items_subtitles";
    public static final String ARG_ALLOW_DISABLE = "allow_disable";
    public static final String ARG_SELECTED_SUBTITLES = "selected_subtitles";
    public static final String ARG_SELECTED_AUDIO = "selected_audio";

    /**
     * Views bound by ButterKnife.bind in onCreateDialog; they stay null until then.
     */
    @BindView(R.id.radio_group_subtitles)
    RadioGroup radioGroupSubtitles;
    @BindView(R.id.radio_group_audio2)
    RadioGroup radioGroupAudio;
    @BindView(R.id.container_settings)
    LinearLayout containerSettings;
    @BindView(R.id.container_settings_subtitles)
    LinearLayout containerSettingsSubtitle;
    @BindView(R.id.settings_subtitles)
    TextView btnSettings;
    @BindView(R.id.radio_group_color)
    RadioGroup radioGroupColor;
    @BindView(R.id.radio_group_size)
    RadioGroup radioGroupSize;
    @BindView(R.id.close)
    ImageView close;

    /**
     * Set in onActivityCreated, so the color and size handlers and getIdColor/getIdSize depend on
     * that method having run.
     */
    private UserLocalData userLocalData;
    private StyleBuilder styleBuilder;
    /**
     * True while the subtitle style page is shown; onClickClose uses it to step back to the track
     * page instead of dismissing.
     */
    private boolean isSettingsSubtitles;
    /**
     * Labels and selected ids read from the arguments; itemsSubtitles begins with the no-subtitle
     * entry.
     */
    private String[] itemsSubtitles;
    private String[] itemsAudio;
    private int selectedItemSubtitles;
    /**
     * Id of the checked audio button. The audio listener compares against it so the same track is
     * not applied twice, and updates it after each change.
     */
    private int selectedItemAudio;

    /**
     * Casts to PlayerView, so any other IPlayerView implementation fails here with a
     * ClassCastException.
     */
    public static SettingsDialog newInstance(IPlayerView playerView) {
        return SettingsDialog.newInstance((PlayerView) playerView);
    }

    /**
     * Crea una nueva instancia de {@link SettingsDialog} pasando las opciones para los argumentos
     */
    public static SettingsDialog newInstance(PlayerView playerView) {
        SettingsDialog settingsDialog = new SettingsDialog();
        Bundle args = new Bundle();
        // Each getItems call queries the player and rebuilds the whole list. Adding 1 turns the
        // list index into the radio button id used later, so a -1 (current track not found)
        // becomes 0, which no button carries.
        args.putInt(SettingsDialog.ARG_SELECTED_AUDIO, settingsDialog.getItems(settingsDialog, playerView, true).selectedItem + 1);
        args.putStringArray(SettingsDialog.ARG_ITEMS_AUDIO, settingsDialog.getItems(settingsDialog, playerView, true).items);
        args.putInt(SettingsDialog.ARG_SELECTED_SUBTITLES, settingsDialog.getItems(settingsDialog, playerView, false).selectedItem + 1);
        args.putStringArray(SettingsDialog.ARG_ITEMS_SUBTITLES, settingsDialog.getItems(settingsDialog, playerView, false).items);
        settingsDialog.setArguments(args);
        return settingsDialog;
    }

    /**
     * Only subtitles get a leading "none" entry (allowToDisable true), so subtitle indexes are
     * shifted by one against the player's track list, while audio indexes match it.
     */
    private Items getItems(SettingsDialog settingsDialog, PlayerView playerView, boolean isAudio) {
        if (isAudio) {
            List<AudioTrack> audioTracks = settingsDialog.getAllAudio(playerView);
            Converter<AudioTrack, String> converter = new SettingsDialog.ToStringConverter<>();
            return settingsDialog.collectItems(settingsDialog.getCurrentAudio(playerView), audioTracks, converter, false);
        } else {
            Converter<SubtitleTrack, String> converter = new SettingsDialog.ToStringConverter<>();
            return settingsDialog.collectItems(settingsDialog.getCurrentSubtitles(playerView),
                    settingsDialog.getAllSubtitles(playerView),
                    converter, true);
        }
    }

    //region OVERRIDE
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent because the AlertDialog receives the view through setView.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_settings, null);
        ButterKnife.bind(this, view);

        // Restores the labels and selected ids written by newInstance; getArguments() must be
        // non-null, so the fragment has to be created through newInstance.
        itemsAudio = getArguments().getStringArray(ARG_ITEMS_AUDIO);
        selectedItemAudio = getArguments().getInt(ARG_SELECTED_AUDIO);
        itemsSubtitles = getArguments().getStringArray(ARG_ITEMS_SUBTITLES);
        selectedItemSubtitles = getArguments().getInt(ARG_SELECTED_SUBTITLES);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.CustomDialogSearch)
                .setView(view);
        return builder.create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // FLAG_FULLSCREEN hides the status bar while the dialog shows, and FLAG_NOT_FOCUSABLE
        // keeps the dialog window from taking input focus. getDialog() is available here because
        // onCreateDialog has already run.
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // The buttons must exist before check() can find their ids. Their change listeners are
        // attached inside these calls, so the two check() calls below fire them: the audio
        // listener sees an id equal to selectedItemAudio and does nothing, while the subtitle
        // listener applies the current track (or none) to the player again.
        addRadioButtonsSubtitles();
        addRadioButtonsAudio();
        radioGroupAudio.check(selectedItemAudio);
        radioGroupSubtitles.check(selectedItemSubtitles);

        // Loaded before getIdColor/getIdSize, which read the saved color and size from it. These
        // check() calls only set button state, because the color and size buttons react to clicks,
        // not to check changes.
        userLocalData = (UserLocalData) UserInteractor.getUserLocalRepositoryInstance(getContext());
        styleBuilder = new StyleBuilder(getActivity(), userLocalData);
        radioGroupColor.check(getIdColor());
        radioGroupSize.check(getIdSize());
    }
    //endregion

    //region ONCLICK
    @OnClick(R.id.close)
    public void onClickClose(View view) {
        // The close icon doubles as a back button: on the style page it returns to the track page
        // and restores the close icon, and only on the track page does it dismiss.
        if (isSettingsSubtitles) {
            isSettingsSubtitles = false;
            btnSettings.setVisibility(View.VISIBLE);
            containerSettings.setVisibility(View.VISIBLE);
            containerSettingsSubtitle.setVisibility(View.GONE);
            close.setImageDrawable(getResources().getDrawable(R.drawable.ic_close_white_24dp));
        } else {
            dismiss();
        }
    }

    @OnClick(R.id.settings_subtitles)
    public void onClickSettings(View view) {
        // Switches to the subtitle style page and shows a back arrow on the close button until
        // onClickClose switches back.
        isSettingsSubtitles = true;
        btnSettings.setVisibility(View.GONE);
        containerSettings.setVisibility(View.GONE);
        containerSettingsSubtitle.setVisibility(View.VISIBLE);
        close.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp));
    }

    @OnClick({R.id.color_1, R.id.color_2, R.id.color_3, R.id.color_4})
    public void onRadioButtonColors(RadioButton radioButton) {
        // A RadioButton toggles itself before its click handler runs, so isChecked already
        // reflects this click. Each button saves its index 0 to 3, the same values that getIdColor
        // maps back to ids.
        boolean checked = radioButton.isChecked();
        switch (radioButton.getId()) {
            case R.id.color_1:
                if (checked) {
                    userLocalData.saveColorSubtitles(0);
                }
                break;
            case R.id.color_2:
                if (checked) {
                    userLocalData.saveColorSubtitles(1);
                }
                break;
            case R.id.color_3:
                if (checked) {
                    userLocalData.saveColorSubtitles(2);
                }
                break;
            case R.id.color_4:
                if (checked) {
                    userLocalData.saveColorSubtitles(3);
                }
                break;
        }
        // Runs on every click, checked or not, and rebuilds the style from the saved preferences,
        // so the save above has to come first.
        listener.changeSubtitles(styleBuilder.createSubtitleStyle());
    }

    @OnClick({R.id.size_1, R.id.size_2, R.id.size_3, R.id.size_4})
    public void onRadioButtonSize(RadioButton radioButton) {
        // Same scheme as the color handler: the index 0 to 3 is saved, matching getIdSize, then a
        // fresh style is sent to the listener.
        boolean checked = radioButton.isChecked();
        switch (radioButton.getId()) {
            case R.id.size_1:
                if (checked) {
                    userLocalData.saveSizeSubtitles(0);
                }
                break;
            case R.id.size_2:
                if (checked) {
                    userLocalData.saveSizeSubtitles(1);
                }
                break;
            case R.id.size_3:
                if (checked) {
                    userLocalData.saveSizeSubtitles(2);
                }
                break;
            case R.id.size_4:
                if (checked) {
                    userLocalData.saveSizeSubtitles(3);
                }
                break;
        }
        listener.changeSubtitles(styleBuilder.createSubtitleStyle());
    }
    //endregion

    /**
     * Obtiene el track actual de subtitle
     */
    protected SubtitleTrack getCurrentSubtitles(@NonNull IPlayerView playerView) {
        return playerView.getPlayerController().getSubtitleTrack();
    }

    /**
     * Obtiene todas la pistas de subtitles disponibles para el contenido actual
     */
    protected List<SubtitleTrack> getAllSubtitles(@NonNull IPlayerView playerView) {
        return playerView.getPlayerController().getSubtitleTracks();
    }

    /**
     * Aplica el track de subtitle seleccionado en el Player
     */
    protected void applySelectionSubtitles(@NonNull IPlayerView playerView, SubtitleTrack selectedValue) {
        playerView.getPlayerController().setSubtitleTrack(selectedValue);
    }

    /**
     * Obtiene el track de audio actual
     */
    protected AudioTrack getCurrentAudio(@NonNull IPlayerView playerView) {
        return playerView.getPlayerController().getAudioTrack();
    }

    /**
     * Obtiene toda las pistas de audio disponibles para el contenido actual
     */
    protected List<AudioTrack> getAllAudio(@NonNull IPlayerView playerView) {
        return playerView.getPlayerController().getAudioTracks();
    }

    /**
     * Aplica el track de audio seleccionado en el Player
     */
    protected void applySelectionAudio(@NonNull IPlayerView playerView, AudioTrack selectedValue) {
        playerView.getPlayerController().setAudioTrack(selectedValue);
        // Besides switching the player's track, notifies the listener when one has been set.
        if (listener != null) {
            listener.changeAudio(selectedValue);
        }
    }

    /**
     * Builds the label array and the index of the current item. With allowToDisable, the
     * converter's label for null fills slot 0 and real tracks start at 1. Example: current = b,
     * all = [a, b], allowToDisable true gives labels ["ninguno", a, b] and selectedItem 2. With
     * allowToDisable false and current absent, selectedItem stays -1. A null converter falls back
     * to ToStringConverter, and null labels become "Unknown".
     */
    protected <T> Items collectItems(T current, List<T> all, Converter<T, String> converter, boolean allowToDisable) {
        if (converter == null) {
            converter = new ToStringConverter<>();
        }

        int itemOffset = allowToDisable ? 1 : 0;
        Items items = new Items();
        items.items = new String[all.size() + itemOffset];
        // 0 selects the "none" entry when nothing is playing; -1 means no match yet, which the
        // loop may overwrite.
        items.selectedItem = (current == null && allowToDisable) ? 0 : -1;

        if (allowToDisable) {
            String itemString = converter.convert(null);
            items.items[0] = itemString != null ? itemString : "Unknown";
        }

        // The loop bound equals all.size(), so i indexes all while i + itemOffset indexes the
        // label array.
        for (int i = 0; i < items.items.length - itemOffset; i++) {
            T item = all.get(i);
            String itemString = converter.convert(item);
            items.items[i + itemOffset] = itemString != null ? itemString : "Unknown";

            // Matching uses equals on the list element, so a null element in all would throw here.
            if (item.equals(current)) {
                items.selectedItem = i + itemOffset;
            }
        }

        return items;
    }

    private void addRadioButtonsSubtitles() {
        // A 24 dp margin converted to pixels; at density 2.0 this is 48 px. One params object is
        // shared by all the buttons.
        final float scale = getResources().getDisplayMetrics().density;
        int margin = (int) (24 * scale);
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, margin, 0);
        for (int x = 0; x < itemsSubtitles.length; x++) {
            RadioButton radioButton = new RadioButton(getContext());
            // Labels containing "spa" or "eng" are replaced with fixed names. Any other label gets
            // its first character upper-cased, so the "ninguno" entry shows as "Ninguno".
            if (itemsSubtitles[x].contains("spa"))
                radioButton.setText("Español");
            else if (itemsSubtitles[x].contains("eng"))
                radioButton.setText("Ingles");
            else
                radioButton.setText(itemsSubtitles[x].substring(0, 1).toUpperCase() + itemsSubtitles[x].substring(1));
            radioButton.setTextSize(19);
            radioButton.setTextColor(getResources().getColor(R.color.white));
            radioButton.setLayoutParams(params);
            radioButton.setButtonDrawable(android.R.color.transparent);
            radioButton.setBackgroundResource(R.drawable.rb_player_selector);
            // Ids start at 1, so button id = label index + 1, matching the +1 in newInstance.
            radioButton.setId(x+1);
            radioGroupSubtitles.addView(radioButton);
        }
        radioGroupSubtitles.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int position) {
                final IPlayerView playerView = ((PlayerViewProvider) getActivity()).getPlayerView();
                // Read under the key "allowDisable" with a default of true; newInstance stores
                // nothing under that key, so the value is true.
                boolean allowToDisable = getArguments().getBoolean("allowDisable", true);

                // Id 1 is the "none" entry and clears subtitles. Other ids subtract 2, one for the
                // 1-based id and one for the leading entry, so id 3 selects track index 1. An
                // index outside the track list dismisses the dialog instead.
                if (allowToDisable && position - 1 == 0) {
                    applySelectionSubtitles(playerView, null);
                } else {
                    try {
                        applySelectionSubtitles(playerView, getAllSubtitles(playerView).get(position - 2));
                    } catch (IndexOutOfBoundsException e) {
                        dismiss();
                    }
                }
            }
        });
    }

    private void addRadioButtonsAudio() {
        final float scale = getResources().getDisplayMetrics().density;
        // A 26 dp margin, for example 52 px at density 2.0, shared by all audio buttons.
        int margin = (int) (26 * scale);
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, margin, 0);
        for (int x = 0; x < itemsAudio.length; x++) {
            RadioButton radioButton = new RadioButton(getContext());
            if (itemsAudio[x].contains("spa"))
                radioButton.setText("Español");
            else if (itemsAudio[x].contains("eng"))
                radioButton.setText("Ingles");
            else
                radioButton.setText(itemsAudio[x].substring(0, 1).toUpperCase() + itemsAudio[x].substring(1));
            radioButton.setTextSize(19);
            radioButton.setTextColor(getResources().getColor(R.color.white));
            radioButton.setLayoutParams(params);
            radioButton.setButtonDrawable(android.R.color.transparent);
            radioButton.setBackgroundResource(R.drawable.rb_player_selector);
            // Ids start at 1 here as well; audio has no "none" entry, so id - 1 is the track
            // index.
            radioButton.setId(x+1);
            radioGroupAudio.addView(radioButton);
        }

        radioGroupAudio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int position) {
                final IPlayerView playerView = ((PlayerViewProvider) getActivity()).getPlayerView();
                // Skips an unchanged id, including the initial check() in onActivityCreated, so
                // the current track is not applied again.
                if (selectedItemAudio != position) {
                    applySelectionAudio(playerView, getAllAudio(playerView).get(position - 1));
                    selectedItemAudio = position;
                }
            }
        });
    }

    /**
     * Receives style and audio changes. applySelectionAudio tolerates it being unset, but the
     * color and size handlers call it directly.
     */
    private OnSubtitlesListener listener;

    public void setListener(OnSubtitlesListener listener) {
        this.listener = listener;
    }

    /**
     * Maps the saved color index 0 to 3 back to its button id; any other value yields null.
     */
    private Integer getIdColor() {
        switch (userLocalData.getColorSubtitles()) {
            case 0:
                return R.id.color_1;
            case 1:
                return R.id.color_2;
            case 2:
                return R.id.color_3;
            case 3:
                return R.id.color_4;
        }
        return null;
    }

    /**
     * Maps the saved size index 0 to 3 back to its button id; any other value yields null.
     */
    private Integer getIdSize() {
        switch (userLocalData.getSizeSubtitles()) {
            case 0:
                return R.id.size_1;
            case 1:
                return R.id.size_2;
            case 2:
                return R.id.size_3;
            case 3:
                return R.id.size_4;
        }
        return null;
    }

    //region DEFINICIONES

    public interface OnSubtitlesListener {
        /**
         * Receives a style rebuilt from the saved color and size after each color or size click.
         */
        void changeSubtitles(SubtitlesStyle style);

        /**
         * Called after the player's audio track has been switched.
         */
        void changeAudio(AudioTrack selectedValue);
    }

    /**
     * Default converter for collectItems: the track's toString, or a fixed label for null, which
     * becomes the "none" entry.
     */
    protected static class ToStringConverter<T> implements Converter<T, String> {
        private String nullValue;

        public ToStringConverter() {
            this("ninguno");
        }

        public ToStringConverter(String nullValue) {
            this.nullValue = nullValue;
        }

        @Nullable
        @Override
        public String convert(@Nullable T source) {
            return source == null ? nullValue : source.toString();
        }
    }

    /**
     * Result of collectItems: labels in display order and the 0-based index of the current one, or
     * -1 if none matches.
     */
    class Items {
        String[] items;
        int selectedItem;
    }
    //endregion
}
