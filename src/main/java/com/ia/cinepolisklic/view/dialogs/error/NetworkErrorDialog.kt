package com.ia.cinepolisklic.view.dialogs.error

import android.app.DialogFragment

import com.ia.cinepolisklic.R
import com.ia.cinepolisklic.view.widget.CustomFontButton
import com.ia.cinepolisklic.view.widget.CustomFontTextView

class NetworkErrorDialog : DialogFragment() {
    private var message = ""
    private var retryAction = false
    private var callback: Callback? = null

    /**
     * This needs an existing instance and returns a fresh one. The values are kept only in its
     * fields, not in its arguments.
     */
    fun newInstance(
        message: String,
        retryAction: Boolean,
        callback: Callback
    ): NetworkErrorDialog {
        return NetworkErrorDialog().apply {
            this.message = message
            this.retryAction = retryAction
            this.callback = callback
        }
    }

    override fun onCreateView(
        inflater:
        android.view.LayoutInflater?,
        container:
        android.view.ViewGroup?,
        savedInstanceState:
        android.os.Bundle?
    ): android.view.View? {
        return inflater?.inflate(R.layout.network_error_layout, container, false)
    }

    override fun onViewCreated(
        view: android.view.View?,
        savedInstanceState: android.os.Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Back and outside taps don't dismiss it, so one of the buttons must be pressed.
        isCancelable = false
        // This must run before super.onActivityCreated puts the view into the dialog, because
        // window features can't be requested after content is set.
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
    }

    override fun onActivityCreated(savedInstanceState: android.os.Bundle?) {
        super.onActivityCreated(savedInstanceState)

        view.findViewById<CustomFontTextView>(R.id.networkMessageError).text = message
        // Only one button is made visible here. The other keeps the visibility set in its layout.
        if (retryAction) {
            view.findViewById<CustomFontButton>(R.id.networkRetryBtn).visibility =
                android.view.View.VISIBLE
        } else {
            view.findViewById<CustomFontButton>(R.id.networkAcceptBtn).visibility =
                android.view.View.VISIBLE
        }

        // Clicks don't dismiss the dialog. With no callback, a click does nothing and the dialog
        // stays.
        view.findViewById<CustomFontButton>(R.id.networkRetryBtn).setOnClickListener {
            callback?.onNetworkErrorDialogRetry()
        }
        view.findViewById<CustomFontButton>(R.id.networkAcceptBtn).setOnClickListener {
            callback?.onNetworkErrorDialogAccept()
        }
    }

    interface Callback {
        fun onNetworkErrorDialogRetry()
        fun onNetworkErrorDialogAccept()
    }
}
