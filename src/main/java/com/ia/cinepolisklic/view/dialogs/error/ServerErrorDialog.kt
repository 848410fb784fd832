/*
 * Displays a server error in an untitled dialog that back press and outside taps cannot dismiss.
 * It shows the message, plus a retry button when the retry flag is set or an accept button
 * otherwise. newInstance stores the message and flag as arguments. onActivityCreated restores
 * them, resolves the Callback, fills the text and attaches listeners that forward taps to
 * onServerErrorRetry or onServerErrorAccept. That step reads view, so the layout from onCreateView
 * must already exist.
 */
package com.ia.cinepolisklic.view.dialogs.error

import android.app.DialogFragment

import com.ia.cinepolisklic.R
import com.ia.cinepolisklic.view.widget.CustomFontButton
import com.ia.cinepolisklic.view.widget.CustomFontTextView

class ServerErrorDialog : DialogFragment() {
    /**
     * onActivityCreated keeps these values when arguments is null.
     */
    private var message = ""
    private var retryAction = false
    private var callback: ServerErrorDialog.Callback? = null

    override fun onCreateView(
        inflater:
        android.view.LayoutInflater?,
        container:
        android.view.ViewGroup?,
        savedInstanceState:
        android.os.Bundle?
    ): android.view.View? {
        return inflater?.inflate(R.layout.server_error_layout, container, false)
    }

    override fun onViewCreated(
        view: android.view.View?,
        savedInstanceState: android.os.Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = false
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
    }

    /**
     * This needs an existing instance and returns a fresh one. The message and retry flag are kept
     * in its arguments, so a recreated dialog still has them; the callback is kept only in its
     * field, and a recreated dialog takes it from its target fragment or activity.
     */
    fun newInstance(message: String, retryAction: Boolean, callback: ServerErrorDialog.Callback): ServerErrorDialog {
        return ServerErrorDialog().apply {
            arguments = android.os.Bundle().apply {
                putString("message", message)
                putBoolean("retryAction", retryAction)
            }
            this.callback = callback
        }
    }

    override fun onActivityCreated(savedInstanceState: android.os.Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A missing "message" key leaves the empty string. A missing "retryAction" key reads as
        // false, not null, so that fallback only applies when there are no arguments at all.
        message = arguments?.getString("message") ?: message
        retryAction = arguments?.getBoolean("retryAction") ?: retryAction
        // The order of preference is the callback passed to newInstance, then a target fragment,
        // then the host activity; if none of them is a Callback, button taps are ignored.
        callback = callback ?: targetFragment as? ServerErrorDialog.Callback ?: activity as? ServerErrorDialog.Callback

        view.findViewById<CustomFontTextView>(R.id.serverMessageError).text = message

        if (retryAction) {
            view.findViewById<CustomFontButton>(R.id.serverRetryBtn).visibility =
                android.view.View.VISIBLE
        } else {
            view.findViewById<CustomFontButton>(R.id.serverAcceptBtn).visibility =
                android.view.View.VISIBLE
        }

        // Listeners go on both buttons, regardless of which one the flag made visible.
        view.findViewById<CustomFontButton>(R.id.serverRetryBtn).setOnClickListener {
            callback?.onServerErrorRetry()
        }

        view.findViewById<CustomFontButton>(R.id.serverAcceptBtn).setOnClickListener {
            callback?.onServerErrorAccept()
        }

    }

    interface Callback {
        fun onServerErrorRetry()
        fun onServerErrorAccept()
    }
}
