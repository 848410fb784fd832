/*
 * Shows the device model and how much internal data storage is used and available, animates a
 * progress bar to the used percentage, and keeps a Wi-Fi-only download preference in the user
 * local repository. getSize reads the file system statistics into static fields, and the
 * formatting methods and getAnimate read those fields, so getSize must run first in initView. The
 * checkbox is loaded from the repository, and each later change is written back through
 * onCheckedChanged. A title-change event is posted on EventBus for MiKlicActivity.
 */
package com.ia.cinepolisklic.view.fragments;

import android.animation.ObjectAnimator;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.domain.interactor.UserInteractor;
import com.ia.cinepolisklic.domain.repository.user.UserLocalRepository;
import com.ia.cinepolisklic.view.activitys.MiKlicActivity;
import com.ia.cinepolisklic.view.base.BaseFragment;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class ConfiguracionDescargasFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {



    @BindView(R.id.txtModel)
    TextView txtViewModel;
    @BindView(R.id.txtUsed)
    TextView txtUsed;
    @BindView(R.id.txtAvailable)
    TextView txtAvailable;
    @BindView(R.id.chkSoloWifi)
    CheckBox chkSoloWifi;
    @BindView(R.id.pbSize)
    ProgressBar pbSize;

    /**
     * Holds the number of used blocks (total minus available), not bytes; getUsedMemory multiplies
     * it by blockSize.
     */
    private static long totalSize;
    private static long blockSize;
    private static long availableBlocks;
    private static long totalBlocks;

    private UserLocalRepository mUserLocalRepository;
    @Override
    protected int getFragmentLayout() {
        return  R.layout.configuracion_descargas_fragment;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState){
        super.initView(view, savedInstanceState);
        txtViewModel.setText(getModel());
        // Fills the static block counts that the next two lines and getAnimate depend on.
        getSize();
        txtUsed.setText(getString(R.string.configuracion_descarga_utlilizado) + getUsedMemory());
        txtAvailable.setText(getString(R.string.configuracion_descarga_disponible) + getAvailableMemory());
        // The listener is attached before the checkbox is set from storage, so
        // mUserLocalRepository must be assigned before setChecked below, because setChecked can
        // invoke onCheckedChanged.
        chkSoloWifi.setOnCheckedChangeListener(this);
        getAnimate();
        mUserLocalRepository = UserInteractor.getUserLocalRepositoryInstance(getActivity());
        chkSoloWifi.setSelected(mUserLocalRepository.getWifi());
        chkSoloWifi.setChecked(mUserLocalRepository.getWifi());
        EventBus.getDefault().post(MiKlicActivity.ChangeTitleEvent.newInstance(getString(R.string.mi_klic_text__conf_descargas)));
    }

    private String getModel(){
        return android.os.Build.MODEL;
    }

    private void getSize(){
        // Measures the partition holding the data directory, not external storage.
        File path  = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        blockSize = stat.getBlockSize();
        availableBlocks = stat.getAvailableBlocks();
        totalBlocks = stat.getBlockCount();
        totalSize = totalBlocks - availableBlocks;
    }

    private String getTotalMemory(){
        return  formatSize(totalBlocks * blockSize);
    }

    private String getAvailableMemory(){
        return  formatSize(availableBlocks * blockSize);
    }

    private String getUsedMemory(){
        return formatSize(totalSize * blockSize);
    }

    /**
     * Divides by 1024 up to three times with integer truncation and adds thousands separators,
     * e.g. 5,368,709,120 bytes becomes 5,242,880 KB, then 5,120 MB, then "5 GB", and 1,536 bytes
     * becomes "1 KB". Values under 1024 get no suffix, and GB is the largest unit, so 2,048 GB
     * prints as "2,048 GB".
     */
    private String formatSize(long size){
        String suffix = null;
        if(size >= 1024){
            suffix = " KB";
            size /= 1024;
            if(size >= 1024){
                suffix = " MB";
                size /= 1024;
                if(size >= 1024){
                    suffix = " GB";
                    size /= 1024;
                }
            }
        }

        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));
        // Inserts commas from the right every three digits, e.g. "1234567" gets one at offset 4
        // ("1234,567") and then at offset 1 ("1,234,567"); the loop stops once the offset is 0 or
        // below, so there is no leading comma.
        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0){
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }
        if(suffix != null) resultBuffer.append(suffix);
        return resultBuffer.toString();
    }

    private  void getAnimate(){
        // Used blocks as a whole-number percentage, e.g. 30 used of 120 total gives 25. A
        // totalBlocks of 0 would throw ArithmeticException.
        int total = (int) ((totalBlocks - availableBlocks) * 100 / totalBlocks );
        // Animates the bar's progress property from 0 to the percentage, linearly over three
        // seconds.
        ObjectAnimator animation = ObjectAnimator.ofInt(pbSize, "progress", 0, total);
        animation.setDuration(3000);
        animation.setInterpolator(new LinearInterpolator());
        animation.start();
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Stores the new state each time it changes, including the change caused by setChecked
        // during initView.
        if (isChecked){
            mUserLocalRepository.saveWifi(true);
        }else{
            mUserLocalRepository.saveWifi(false);
        }
    }



}
