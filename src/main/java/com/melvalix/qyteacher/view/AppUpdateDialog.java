/*
 * Shows an app-update prompt in its own layout and switches it among four screens, chosen by
 * setDialogMode: a screen with only the download button, one that adds a later button, one that
 * also shows an agreement checkbox that gates the download button, and a progress screen with only
 * a cancel button. The constructor inflates the layout once and keeps every view in fields.
 * Callers then fill text with setTitle, setMessage and setFileStatus, pick a screen, and push
 * setProgress values while a download runs. Download and cancel clicks go from onClick to the
 * ConfirmDownloadListener the caller sets.
 */
package com.melvalix.qyteacher.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvalix.qyteacher.R;

/**
 * 应用版本更新对话框
 */
public class AppUpdateDialog extends Dialog implements View.OnClickListener {
    /**
     * 强制更新提醒
     */
    public static final int DIALOG_MODE_FORCE_UPDATE = 0x3E9;
    /**
     * 正在下载中
     */
    public static final int DIALOG_MODE_DOWNLOADING = 0x3EA;
    /**
     * 非WiFi环境
     */
    public static final int DIALOG_MODE_NO_WIFI = 0x3EB;
    /**
     * Wifi环境
     */
    public static final int DIALOG_MODE_WIFI = 0x3EC;

    private LayoutInflater inflater;

    private View contentView;
    private TextView tvTitle;
    private TextView tvMessage;
    private TextView tvFileStatus;
    private LinearLayout llDownloadProgress;
    private TextView tvProgress;
    private TextView tvSize;
    private ProgressBar progressBar;
    private LinearLayout llNoWifiAgreement;
    private CheckBox checkBox;

    private View divider;
    private TextView btnDownload;
    private TextView btnDownloadLater;
    private TextView btnCancelDownload;
    /**
     * Label text read from the app_size string resource in init; setFileStatus puts it in front of
     * the size and the update time.
     */
    private String appSize;

    /**
     * Receives download and cancel clicks; stays null until setConfirmDownloadListener is called,
     * and onClick skips the call while it is null.
     */
    private ConfirmDownloadListener listener;

    /**
     * All views are inflated and wired here, so every setter below can be called right after
     * construction, before show().
     */
    public AppUpdateDialog(Context context) {
        super(context, R.style.dialog_style);
        init(context);
    }

    private void init(Context context) {
        appSize = context.getResources().getString(R.string.app_size);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent, the root element's layout_ attributes from the XML are not applied
        // during inflation.
        contentView = inflater.inflate(R.layout.dialog_app_update, null);
        tvTitle = (TextView) contentView.findViewById(R.id.tvTitle);
        tvMessage = (TextView) contentView.findViewById(R.id.tvMessage);
        tvFileStatus = (TextView) contentView.findViewById(R.id.tvFileStatus);
        llDownloadProgress = (LinearLayout) contentView.findViewById(R.id.llDownloadProgress);
        tvProgress = (TextView) contentView.findViewById(R.id.tvProgress);
        tvSize = (TextView) contentView.findViewById(R.id.tvSize);
        progressBar = (ProgressBar) contentView.findViewById(R.id.progressBar);
        llNoWifiAgreement = (LinearLayout) contentView.findViewById(R.id.llNoWifiAgreement);
        checkBox = (CheckBox) contentView.findViewById(R.id.checkBox);
        divider = contentView.findViewById(R.id.divider);
        btnDownload = (TextView) contentView.findViewById(R.id.btnDownload);
        btnDownloadLater = (TextView) contentView.findViewById(R.id.btnDownloadLater);
        btnCancelDownload = (TextView) contentView.findViewById(R.id.btnCancelDownload);

        btnDownload.setOnClickListener(this);
        btnDownloadLater.setOnClickListener(this);
        btnCancelDownload.setOnClickListener(this);
        
        // Starts disabled, so the download button does nothing until setDialogMode enables it or
        // the agreement checkbox is ticked.
        btnDownload.setEnabled(false);

        // Keeps the download button in step with the checkbox: ticked gives the blue background
        // and enabled, unticked gives the gray background and disabled. It fires on every check
        // change, whatever mode is shown.
        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    btnDownload.setBackgroundResource(R.drawable.selector_blue_btn_bg);
                    if (!btnDownload.isEnabled()) {
                        btnDownload.setEnabled(true);
                    }
                } else {
                    btnDownload.setBackgroundResource(R.drawable.selector_gray_btn_bg);
                    if (btnDownload.isEnabled()) {
                        btnDownload.setEnabled(false);
                    }
                }
            }
        });

        // A transparent window background leaves only the layout's own drawing visible, with no
        // window background behind it.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(contentView);
    }

    /**
     * Overloads Dialog.setTitle(CharSequence): a String argument lands here and goes into tvTitle
     * in the layout, while any other CharSequence still reaches the inherited method and the
     * window title.
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setMessage(String msg) {
        tvMessage.setText(msg);
    }

    /**
     * Fills two views from the same size: tvFileStatus gets the app_size label, size and
     * updateTime joined by single spaces, and tvSize gets 共 followed by the size, so size "12.5MB"
     * gives tvSize "共12.5MB". A null argument is appended as the text "null" by string
     * concatenation.
     */
    public void setFileStatus(String size, String updateTime) {
        tvFileStatus.setText(appSize +" "+ size +" "+ updateTime);
        tvSize.setText("共"+ size);
    }

    /**
     * Writes the raw number both as text and to the bar, so 42 shows "42%". The text is not
     * clamped, while ProgressBar.setProgress clamps to the bar's own range, so 150 shows "150%"
     * beside a full bar.
     */
    public void setProgress(int progress) {
        tvProgress.setText(progress +"%");
        progressBar.setProgress(progress);
    }

    /**
     * Every branch sets the visibility of all seven sections and buttons, so the visible layout
     * does not depend on the previous mode; each visibility is written only when it differs. A
     * value other than the four constants matches no case and leaves the dialog unchanged.
     */
    public void setDialogMode(int mode) {
        switch (mode) {
            case DIALOG_MODE_FORCE_UPDATE:
            {
                if (tvFileStatus.getVisibility() != View.VISIBLE) {
                    tvFileStatus.setVisibility(View.VISIBLE);
                }
                if (llDownloadProgress.getVisibility() != View.GONE) {
                    llDownloadProgress.setVisibility(View.GONE);
                }
                if (llNoWifiAgreement.getVisibility() != View.GONE) {
                    llNoWifiAgreement.setVisibility(View.GONE);
                }
                if (btnCancelDownload.getVisibility() != View.GONE) {
                    btnCancelDownload.setVisibility(View.GONE);
                }
                if (btnDownloadLater.getVisibility() != View.GONE) {
                    btnDownloadLater.setVisibility(View.GONE);
                }
                if (btnDownload.getVisibility() != View.VISIBLE) {
                    btnDownload.setVisibility(View.VISIBLE);
                }
                if (divider.getVisibility() != View.VISIBLE) {
                    divider.setVisibility(View.VISIBLE);
                }
                // Forces the enabled blue button because an unticked checkbox under
                // DIALOG_MODE_NO_WIFI can have left it disabled and gray.
                btnDownload.setBackgroundResource(R.drawable.selector_blue_btn_bg);
                if (!btnDownload.isEnabled()) {
                    btnDownload.setEnabled(true);
                }
            }
                break;
            case DIALOG_MODE_DOWNLOADING:
            {
                if (tvFileStatus.getVisibility() != View.GONE) {
                    tvFileStatus.setVisibility(View.GONE);
                }
                if (llDownloadProgress.getVisibility() != View.VISIBLE) {
                    llDownloadProgress.setVisibility(View.VISIBLE);
                }
                if (llNoWifiAgreement.getVisibility() != View.GONE) {
                    llNoWifiAgreement.setVisibility(View.GONE);
                }
                if (btnCancelDownload.getVisibility() != View.VISIBLE) {
                    btnCancelDownload.setVisibility(View.VISIBLE);
                }
                if (btnDownloadLater.getVisibility() != View.GONE) {
                    btnDownloadLater.setVisibility(View.GONE);
                }
                if (btnDownload.getVisibility() != View.GONE) {
                    btnDownload.setVisibility(View.GONE);
                }
                if (divider.getVisibility() != View.GONE) {
                    divider.setVisibility(View.GONE);
                }
                // The download button is hidden in this mode but is still reset to blue and
                // enabled, so a later switch to DIALOG_MODE_FORCE_UPDATE or DIALOG_MODE_WIFI finds
                // it that way, while DIALOG_MODE_NO_WIFI recomputes it from the checkbox.
                btnDownload.setBackgroundResource(R.drawable.selector_blue_btn_bg);
                if (!btnDownload.isEnabled()) {
                    btnDownload.setEnabled(true);
                }
            }
                break;
            // This mode sets the download button's enabled state and background from the agreement
            // checkbox.
            case DIALOG_MODE_NO_WIFI:
            {
                if (tvFileStatus.getVisibility() != View.VISIBLE) {
                    tvFileStatus.setVisibility(View.VISIBLE);
                }
                if (llDownloadProgress.getVisibility() != View.GONE) {
                    llDownloadProgress.setVisibility(View.GONE);
                }
                if (llNoWifiAgreement.getVisibility() != View.VISIBLE) {
                    llNoWifiAgreement.setVisibility(View.VISIBLE);
                }
                if (btnCancelDownload.getVisibility() != View.GONE) {
                    btnCancelDownload.setVisibility(View.GONE);
                }
                if (btnDownloadLater.getVisibility() != View.VISIBLE) {
                    btnDownloadLater.setVisibility(View.VISIBLE);
                }
                if (divider.getVisibility() != View.VISIBLE) {
                    divider.setVisibility(View.VISIBLE);
                }
                if (btnDownload.getVisibility() != View.VISIBLE) {
                    btnDownload.setVisibility(View.VISIBLE);
                }
                // A checkbox ticked during an earlier visit to this mode stays ticked, so
                // returning here shows an enabled blue button at once.
                btnDownload.setBackgroundResource(checkBox.isChecked()
                        ? R.drawable.selector_blue_btn_bg : R.drawable.selector_gray_btn_bg);
                btnDownload.setEnabled(checkBox.isChecked());
            }
                break;
            case DIALOG_MODE_WIFI:
            {
                if (tvFileStatus.getVisibility() != View.VISIBLE) {
                    tvFileStatus.setVisibility(View.VISIBLE);
                }
                if (llDownloadProgress.getVisibility() != View.GONE) {
                    llDownloadProgress.setVisibility(View.GONE);
                }
                if (llNoWifiAgreement.getVisibility() != View.GONE) {
                    llNoWifiAgreement.setVisibility(View.GONE);
                }
                if (btnCancelDownload.getVisibility() != View.GONE) {
                    btnCancelDownload.setVisibility(View.GONE);
                }
                if (btnDownloadLater.getVisibility() != View.VISIBLE) {
                    btnDownloadLater.setVisibility(View.VISIBLE);
                }
                if (btnDownload.getVisibility() != View.VISIBLE) {
                    btnDownload.setVisibility(View.VISIBLE);
                }
                if (divider.getVisibility() != View.VISIBLE) {
                    divider.setVisibility(View.VISIBLE);
                }
                btnDownload.setBackgroundResource(R.drawable.selector_blue_btn_bg);
                if (!btnDownload.isEnabled()) {
                    btnDownload.setEnabled(true);
                }
            }
                break;
        }
    }

    /**
     * Routes by view id: download only notifies the listener and leaves the dialog open, later
     * only dismisses without notifying, and cancel notifies and then dismisses. A disabled
     * download button delivers no click, so onDownload is reached only while it is enabled.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDownload:
                if (listener != null) {
                    listener.onDownload();
                }
                break;
            case R.id.btnDownloadLater:
                dismiss();
                break;
            case R.id.btnCancelDownload:
                if (listener != null) {
                    listener.onCancelDownload();
                }
                dismiss();
                break;
        }
    }

    /**
     * Callbacks for the download and cancel buttons; the later button has no callback.
     */
    public interface ConfirmDownloadListener {
        void onDownload();

        void onCancelDownload();
    }

    /**
     * Replaces any earlier listener; passing null turns both callbacks off.
     */
    public void setConfirmDownloadListener(ConfirmDownloadListener listener) {
        this.listener = listener;
    }
}
