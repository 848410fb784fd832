/*
 * Shows a network error in a dialog that cannot be cancelled and has no title, with the message
 * text and either a retry or an accept button. The message and retry flag travel in the fragment
 * arguments set by newInstance. onActivityCreated reads them back, picks the Callback and wires
 * both buttons. Because that method reads view, it relies on onCreateView having inflated the
 * layout first.
 */
package com.ia.cinepolisklic.view.dialogs.error

import android.app.DialogFragment

import com.ia.cinepolisklic.R
import com.ia.cinepolisklic.view.widget.CustomFontButton
import com.ia.cinepolisklic.view.widget.CustomFontTextView

class NetworkErrorDialog : DialogFragment() {
    /**
     * onActivityCreated keeps these defaults when the dialog has no arguments.
     */
    private var message = ""
    private var retryAction = false
    private var callback: Callback? = null

    /**
     * This needs an existing instance and returns a fresh one. The message and retry flag are kept
     * in its arguments, so a recreated dialog still has them; the callback is kept only in its
     * field, and a recreated dialog takes it from its target fragment or activity.
     */
    fun newInstance(
        message: String,
        retryAction: Boolean,
        callback: Callback
    ): NetworkErrorDialog {
        return NetworkErrorDialog().apply {
            arguments = android.os.Bundle().apply {
                putString("message", message)
                putBoolean("retryAction", retryAction)
            }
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
        isCancelable = false
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
    }

    override fun onActivityCreated(savedInstanceState: android.os.Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // getString gives null for a missing key, which keeps the empty message, but getBoolean
        // gives false, so the retry fallback only matters when arguments is null.
        message = arguments?.getString("message") ?: message
        retryAction = arguments?.getBoolean("retryAction") ?: retryAction
        // The field set by newInstance wins. After recreation it is null, so the target fragment
        // and then the activity are tried, and if neither implements Callback the taps below do
        // nothing.
        callback = callback ?: targetFragment as? Callback ?: activity as? Callback

        view.findViewById<CustomFontTextView>(R.id.networkMessageError).text = message
        if (retryAction) {
            view.findViewById<CustomFontButton>(R.id.networkRetryBtn).visibility =
                android.view.View.VISIBLE
        } else {
            view.findViewById<CustomFontButton>(R.id.networkAcceptBtn).visibility =
                android.view.View.VISIBLE
        }

        // Both listeners are set, whichever button was made visible.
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
