/*
 * Shows a notification settings screen: a radio group choosing the notification sound and a switch
 * for push messages, both backed by the SettingsStore. onCreateView restores both controls from
 * the store and attaches the listeners. The sound listener saves the choice and plays a preview
 * through one MediaPlayer that it replaces on each change. The switch listener saves the flag,
 * notifies the session manager and enables or disables the sound buttons. The last chosen sound is
 * reported to the EventTracker in onStop, and the player is released in onDestroy.
 */
package com.jalberix.ordermanagement.ui.drawer.ringtone

import android.media.MediaPlayer
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.RadioGroup
import com.jalberix.local_logistics.R
import com.jalberix.ordermanagement.OrderApp
import com.jalberix.ordermanagement.SettingsStore
import com.jalberix.ordermanagement.analytics.EventTracker
import com.jalberix.ordermanagement.binding.RingtoneSettingsBinding
import com.jalberix.ordermanagement.ui.fragments.ColorThemeFragment
import com.jalberix.ordermanagement.util.CommonUtils
import com.jalberix.ordermanagement.util.ViewUtils

class RingtoneFragment : ColorThemeFragment() {

    private lateinit var binding: RingtoneSettingsBinding

    private var selectedSound: String? = null
    private var settingsStore: SettingsStore? = null

    private var mediaPlayer: MediaPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A retained instance keeps mediaPlayer and selectedSound across configuration changes,
        // and onDestroy with its release does not run on such a change.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        settingsStore = OrderApp.getSettingsStore(activity!!)
        binding = RingtoneSettingsBinding.inflate(inflater, container, false)
        binding.run {
            backButton.setOnClickListener(BackClickListener())

            (soundGroup.findViewWithTag<View>(settingsStore!!.notificationSound) as RadioButton).isChecked = true

            soundGroup.setOnCheckedChangeListener(SoundChangeListener())

            val switchListener = PushSwitchListener()

            pushSwitch.isChecked = settingsStore!!.isPushMessages
            pushSwitch.setOnCheckedChangeListener(switchListener)
            // Setting isChecked before attaching the listener did not fire it, so it is called
            // directly to apply the enabled state to the sound buttons; this also tracks the
            // switch value and calls sendDriverPushes each time the view is created.
            switchListener.onCheckedChanged(pushSwitch, settingsStore!!.isPushMessages)

            // With no network connection the switch is disabled; onPreferenceChanged recomputes
            // this whenever the offline-mode key changes.
            pushSwitch.isEnabled = CommonUtils.isNetworkConnected(activity)

            return root
        }
    }

    override fun onStop() {
        super.onStop()

        // selectedSound is set only by the sound listener and cleared after reporting, so each
        // selection is tracked once, at the next stop.
        if (!TextUtils.isEmpty(selectedSound)) {
            val provider: EventTracker = OrderApp.getEventTracker(activity!!)!!
            provider.trackSettingValue(EventTracker.SettingValue.NOTIFICATION_SOUND, selectedSound)
            selectedSound = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mediaPlayer?.release()
    }

    override fun getThemedView(): View? = view!!.findViewById(R.id.settingsHeader)

    override fun onPreferenceChanged(key: String) {
        if (settingsStore!!.isOfflineModeKey(key)) {
            binding.pushSwitch.isEnabled = CommonUtils.isNetworkConnected(activity!!)
        }
    }

    private inner class BackClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            activity!!.onBackPressed()
        }
    }

    private inner class PushSwitchListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            val prefs = OrderApp.getSettingsStore(context!!)
            val component = OrderApp.getEventTracker(activity!!)!!
            component.trackSettingSwitch(EventTracker.SettingSwitch.NOTIFICATION_STATUS, isChecked)

            prefs.run {
                isPushMessages = isChecked
                OrderApp.getSessionManager(activity!!).sendDriverPushes(this)
            }
            // Each RadioButton child and the group itself follow the switch, so a sound can be
            // picked only while push messages are on.
            for (i in 0 until binding.soundGroup.childCount) {
                val childAt = binding.soundGroup.getChildAt(i)
                if (childAt is RadioButton) {
                    childAt.isEnabled = isChecked
                }
            }
            binding.soundGroup.isEnabled = isChecked
        }
    }

    private inner class SoundChangeListener : RadioGroup.OnCheckedChangeListener {
        override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
            val radioButton = group.findViewById<View>(checkedId)!!
            // The button's tag is the value saved as the notification sound, the same value
            // onCreateView looks up with findViewWithTag.
            selectedSound = radioButton.tag.toString()
            OrderApp.getSettingsStore(activity!!).notificationSound = selectedSound!!

            try {
                // The previous player is stopped if still playing and released before it is
                // replaced.
                mediaPlayer?.run {
                    if (isPlaying) {
                        stop()
                    }
                    release()
                }
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }

            // The URI is looked up after the new sound has been saved; MediaPlayer.create returns
            // null when it cannot create a player, which the safe call on start allows for.
            val soundUri = ViewUtils.getNotificationSoundUri(group.context)
            if (soundUri != null) {
                mediaPlayer = MediaPlayer.create(group.context, soundUri)
                mediaPlayer?.start() // no need to call prepare(); create() does that for you
            }
        }
    }
}
