/*
 * Shows a chat as one scrolling list that merges messages from the server with messages the user
 * is sending, and sends text, photo and file messages through the inherited task manager. Results
 * come back through onSuccess and onError, which route history pages, read batches and send
 * confirmations into ChatAdapter. ChatAdapter keeps separate remote, in-flight and failed lists
 * plus uuid sets, and joins them into displayedMessages, which the list view reads. History is
 * loaded first, and only once it is stored does requestHistory read newer messages; sync
 * broadcasts and successful unit requests while online start further reads. Lifecycle callbacks
 * register and unregister the receiver and preference listener, and track whether the fragment is
 * started, so a broadcast that arrives while stopped defers its reload to onStart.
 */
package com.jalberix.ordermanagement.ui.chat

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jalberix.local_logistics.R
import com.jalberix.ordermanagement.OrderApp
import com.jalberix.ordermanagement.analytics.EventTracker
import com.jalberix.ordermanagement.binding.FragmentChatBinding
import com.jalberix.ordermanagement.db.OrderStorage
import com.jalberix.ordermanagement.model.Message
import com.jalberix.ordermanagement.transport.request.HistoryMessagesRequest
import com.jalberix.ordermanagement.transport.request.ReadMessagesRequest
import com.jalberix.ordermanagement.transport.request.SendMessageRequest
import com.jalberix.ordermanagement.transport.request.UnitRequest
import com.jalberix.ordermanagement.transport.response.ErrorWithReason
import com.jalberix.ordermanagement.transport.response.MessagesResponse
import com.jalberix.ordermanagement.transport.response.SendMessageResponse
import com.jalberix.ordermanagement.transport.task.RequestTask
import com.jalberix.ordermanagement.ui.TaskFragment
import com.jalberix.ordermanagement.ui.support.views.ChatAttachView
import com.jalberix.ordermanagement.util.CommonUtils
import com.jalberix.ordermanagement.util.FileUtils
import com.jalberix.ordermanagement.util.Logger
import com.jalberix.ordermanagement.util.OrderUtils
import com.jalberix.ordermanagement.util.ToastUtils
import com.jalberix.ordermanagement.util.ViewUtils
import com.jalberix.ordermanagement.util.PhoneLinkifyKt.linkifyPhonesAndUrls
import java.util.LinkedList

/**
 * Relies on TaskFragment for taskManager, addPendingTask and the onSuccess/onError callbacks.
 * onCreateView assigns the lateinit binding, so every other callback that touches the views must
 * run after it.
 */
class ChatFragment : TaskFragment() {

    companion object {
        /**
         * Keys use the class's string form as a prefix, for example "class
         * com.jalberix.ordermanagement.ui.chat.ChatFragment.arg_title", so they cannot clash with
         * another fragment's argument keys.
         */
        private val ARG_TITLE = ChatFragment::class.java.toString() + ".arg_title"
        private val ARG_STATUS = ChatFragment::class.java.toString() + ".arg_status"

        /**
         * Shared by all instances. It is set true in onStart and false in onStop, and ChatReceiver
         * reads it to decide whether to read new messages now or defer the read to the next
         * onStart.
         */
        var isStarted: Boolean = false
            private set
    }

    /**
     * Debounce flag for the send button. SendClickListener sets it, and scheduleSendReset clears
     * it one second later, so taps within that second are ignored.
     */
    var sending: Boolean = false
    /**
     * Holds the path that CommonUtils.takePhoto returned when the camera was launched with request
     * code 0. resolveAttachmentPath consumes it only when the result comes back OK.
     */
    private var pendingPhotoPath: String? = null
    /**
     * ChatReceiver sets this when a push sync arrives while the fragment is stopped, and onStart
     * performs the deferred read. onCreateView resets it so a new view does not inherit a stale
     * flag.
     */
    private var reloadOnStart: Boolean = false
    /**
     * Id of the latest read task started by requestHistory, kept so that a full sync can cancel
     * it. It stays zero until the first read is issued.
     */
    private var readRequestId: Int = 0

    private lateinit var binding: FragmentChatBinding
    /**
     * Nullable, but every access uses !!, so the adapter must already exist before any callback
     * that touches it runs.
     */
    private var chatAdapter: ChatAdapter? = null
    private var preferenceListener: SharedPreferences.OnSharedPreferenceChangeListener? = null

    /**
     * Receives sync broadcasts only between the registration in onCreateView and the
     * unregistration in onDestroyView.
     */
    private val syncReceiver = ChatReceiver()

    /**
     * Creates and attaches the adapter, then posts the first history request on a Handler bound to
     * the current thread's looper, 300 ms later.
     */
    override fun onCreatedView(view: View) {
        chatAdapter = ChatAdapter()
        binding.chatListView.adapter = chatAdapter

        Handler().postDelayed({
            // The initial history request also looks ten minutes past the current time, matching
            // the window used by requestHistory, 30 messages per page. The read follows once the
            // history is stored (onHistoryLoaded).
            taskManager.requestHistoryMessages(System.currentTimeMillis() / 1000 + 600, 30, true)
        }, 300)
    }

    /**
     * Dispatches on request type through independent checks. A send result moves the confirmed
     * message from local to remote, a history result prepends older messages and then starts a
     * read, and a read result merges newer messages.
     */
    override fun onSuccess(request: RequestTask, taskId: Int, response: Any) {
        if (request.isRequest(SendMessageRequest::class.java)) {
            response as SendMessageResponse
            chatAdapter!!.confirmSent(response.messageId)
        }
        if (request.isRequest(HistoryMessagesRequest::class.java)) {
            response as MessagesResponse
            onHistoryLoaded(response)
        }
        if (request.isRequest(ReadMessagesRequest::class.java)) {
            response as MessagesResponse
            onMessagesRead(response)
        }
        // A successful UnitRequest triggers a read only while online, so completions that arrive
        // offline do not start reads.
        if (request.isRequest(UnitRequest::class.java) && CommonUtils.isNetworkConnected(activity)) {
            requestHistory()
        }
    }

    /**
     * On tablets all per-send state is dropped before the adapter is reattached. Local, sending
     * and failed entries are cleared, so rebuildDisplayed leaves displayedMessages holding only
     * remoteMessages.
     */
    override fun onNotCreatedView(view: View) {
        if (CommonUtils.isTablet(context)) {
            chatAdapter!!.failedUuids.clear()
            chatAdapter!!.failedMessages.clear()
            chatAdapter!!.localMessages.clear()
            chatAdapter!!.sendingUuids.clear()
            chatAdapter!!.rebuildDisplayed()
        }
        // Reattaches the existing adapter to the new list view. This path assumes onCreatedView
        // already created chatAdapter.
        binding.chatListView.adapter = chatAdapter
        updateAttachVisibility()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * Adds the photo or picked file to the attachment strip; images and other files go to
     * different ChatAttachView methods. Nothing happens when resolveAttachmentPath returns an
     * empty string.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val filePath = resolveAttachmentPath(requestCode, resultCode, data)
        if (!TextUtils.isEmpty(filePath)) {
            if (CommonUtils.isImageFile(filePath)) {
                binding.attachView.addImage(filePath)
            } else {
                binding.attachView.addFile(filePath)
            }
            updateAttachVisibility()
        }
    }

    /**
     * Maps an activity result to a local file path and returns an empty string, never null, on
     * every failure. Code 0 is the camera result for pendingPhotoPath; code 1 is the file chooser,
     * whose Uri FileUtils.getPath resolves. Example: a cancelled camera result returns early,
     * before pendingPhotoPath is touched.
     */
    private fun resolveAttachmentPath(requestCode: Int, resultCode: Int, data: Intent?): String {
        if (resultCode != Activity.RESULT_OK) {
            return ""
        }
        if (requestCode == 0 && !TextUtils.isEmpty(pendingPhotoPath)) {
            val photoPath = pendingPhotoPath
            // Cleared before returning, so a later code-0 result cannot attach the same photo
            // again.
            pendingPhotoPath = null
            return photoPath!!
        }
        if (requestCode == 1) {
            // The chooser result carries the picked content Uri in the Intent's data.
            val uri = data!!.data
            val filePath = FileUtils.getPath(activity, uri)
            if (!TextUtils.isEmpty(filePath)) {
                return filePath!!
            }
            Logger.log("Cannot retrieve the file path")
        }
        return ""
    }

    /**
     * Inflates the binding and wires every listener. On phones or in portrait, the header shows a
     * back arrow that hands off to the activity's back handling.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentChatBinding.inflate(inflater, container, false)
        if (CommonUtils.isPhoneOrPortrait(activity)) {
            binding.chatHeader.setNavigationIcon(R.drawable.ic_back)
            binding.chatHeader.setNavigationOnClickListener { activity!!.onBackPressed() }
        }
        binding.chatListView.onItemClickListener = ItemClickListener()
        binding.refreshLayout.setOnRefreshListener(RefreshListener())
        binding.attachView.hideIfEmpty = true
        binding.sendButton.setOnClickListener(SendClickListener())
        binding.attachPhotoButton.setOnClickListener(CameraClickListener())
        binding.attachFileButton.setOnClickListener(StorageClickListener())
        binding.newMessage.setOnClickListener(ScrollToBottomListener())
        // A tablet already in portrait is locked to sensor portrait. It can then flip between the
        // two portrait directions but not rotate to landscape.
        if (CommonUtils.isTablet(activity) && CommonUtils.isPortrait(activity)) {
            activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
        reloadOnStart = false
        // Only in-process broadcasts sent through LocalBroadcastManager with exactly this action
        // string reach syncReceiver.
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(syncReceiver, IntentFilter("com.jalberix.ordermanagement.ACTION_SYNC_MESSAGES"))
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Mirrors the registration in onCreateView. Without it, sync broadcasts would keep
        // reaching a fragment whose views are gone.
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(syncReceiver)
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume, so the preference listener is active only while
        // the fragment is resumed.
        OrderApp.getSettingsStore(activity!!).unregisterPreferenceListener(preferenceListener)
    }

    /**
     * Continues the camera flow (code 96, from CameraClickListener) or the file flow (code 99,
     * from StorageClickListener) once the user answers the permission prompt. Only the first
     * result is checked because each prompt asks for one permission, and a denial does nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            96 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pendingPhotoPath = CommonUtils.takePhoto(this, 0)
            }

            99 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CommonUtils.openFileChooser(this, 1)
            }
        }
    }

    /**
     * Sets the header colour from current connectivity on every resume, then registers a fresh
     * PreferenceListener so later offline-mode changes recolour it.
     */
    override fun onResume() {
        super.onResume()
        val headerColorRes =
            if (CommonUtils.isNetworkConnected(activity)) R.color.wl_header
            else R.color.wl_offline_mode
        setHeaderColor(resources.getColor(headerColorRes))
        preferenceListener = PreferenceListener()
        OrderApp.getSettingsStore(activity!!).registerPreferenceListener(preferenceListener)
    }

    /**
     * Marks the fragment as started for ChatReceiver and runs any read deferred while it was
     * stopped. The flag is cleared afterwards so the deferred read runs once.
     */
    override fun onStart() {
        super.onStart()
        isStarted = true
        if (reloadOnStart) {
            requestHistory()
            reloadOnStart = false
        }
    }

    override fun onStop() {
        super.onStop()
        isStarted = false
    }

    /**
     * Only send failures are handled. A toast shows the error code, the message is found in
     * localMessages by the uuid on the request, and it moves to the failed list. If a read has
     * already removed the local copy, indexOfUuid returns -1 and nothing moves.
     */
    override fun onError(request: RequestTask, taskId: Int, error: ErrorWithReason) {
        if (request.isRequest(SendMessageRequest::class.java)) {
            ToastUtils.showToast(context, String.format("[Chat] Error code: %d", error.code))
            val sendRequest = request as SendMessageRequest
            val uuid = sendRequest.uuid
            val position = chatAdapter!!.indexOfUuid(chatAdapter!!.localMessages, uuid)
            if (position != -1) {
                val failedMessage = chatAdapter!!.localMessages[position]
                chatAdapter!!.markFailed(failedMessage, position)
            }
        }
    }

    /**
     * Turns the input text and each attachment into separate messages. It chooses between one send
     * and a batch by counting the items present.
     */
    private inner class SendClickListener : View.OnClickListener {
        /**
         * Counts the raw, untrimmed text. Example: "hi" plus one attachment gives 1 + 1 = 2, so
         * the batch path runs. Whitespace-only text plus one attachment also gives 2, and
         * sendMultiple then skips the empty trimmed text and sends only the file.
         */
        private fun hasMultipleItems(): Boolean {
            val textCount = if (TextUtils.isEmpty(binding.chatInputText.text)) 0 else 1
            val attachCount = binding.attachView.attaches.size
            return textCount + attachCount > 1
        }

        /**
         * Creates every local message, rebuilds the list once, and only then starts the send
         * tasks, so all bubbles appear before any response can arrive. messageTime increases after
         * each message: text gets t, then the files get t+1, t+2 and so on, giving each message a
         * distinct second.
         */
        private fun sendMultiple(text: String) {
            val messages = ArrayList<Message>()
            var messageTime = System.currentTimeMillis() / 1000
            if (!TextUtils.isEmpty(text)) {
                val textMessage = Message.createLocalTextMessage(text, messageTime++)
                messages.add(textMessage)
                chatAdapter!!.addLocal(textMessage)
                OrderApp.getEventTracker(activity!!)!!.trackChat(EventTracker.ChatClick.SEND_TEXT)
            }
            if (binding.attachView.hasAttaches()) {
                for (path in binding.attachView.attaches) {
                    val fileMessage = Message.createLocalFileMessage(path, messageTime++)
                    messages.add(fileMessage)
                    chatAdapter!!.addLocal(fileMessage)
                    OrderApp.getEventTracker(activity!!)!!.trackChat(EventTracker.ChatClick.SEND_FILE)
                }
            }
            chatAdapter!!.rebuildDisplayed()
            chatAdapter!!.notifyDataSetChanged()
            for (chatMessage in messages) {
                val sendTask = taskManager.sendMessage(chatMessage)
                addPendingTask(sendTask)
            }
        }

        /**
         * Sends exactly one item: the text if present, otherwise the first attachment. It is
         * called only when hasMultipleItems is false, so at most one of the two exists.
         */
        private fun sendSingle(text: String) {
            val createdAt = System.currentTimeMillis() / 1000
            val singleMessage: Message?
            if (!TextUtils.isEmpty(text)) {
                singleMessage = Message.createLocalTextMessage(text, createdAt)
                OrderApp.getEventTracker(activity!!)!!.trackChat(EventTracker.ChatClick.SEND_TEXT)
            } else if (binding.attachView.hasAttaches()) {
                singleMessage = Message.createLocalFileMessage(binding.attachView.attaches[0], createdAt)
                OrderApp.getEventTracker(activity!!)!!.trackChat(EventTracker.ChatClick.SEND_FILE)
            } else {
                singleMessage = null
            }
            if (singleMessage != null) {
                chatAdapter!!.addLocal(singleMessage)
                val sendTask = taskManager.sendMessage(singleMessage)
                addPendingTask(sendTask)
                chatAdapter!!.rebuildDisplayed()
                chatAdapter!!.notifyDataSetChanged()
            }
        }

        /**
         * The reset is scheduled and sending is set before the empty-input check, so even a tap
         * with nothing to send blocks taps for one second. Trimming with it <= ' ' strips spaces
         * and control characters from both ends.
         */
        override fun onClick(v: View) {
            if (sending) return
            scheduleSendReset()
            sending = true
            val trimmed = binding.chatInputText.text.toString().trim { it <= ' ' }
            if (TextUtils.isEmpty(trimmed) && !binding.attachView.hasAttaches()) return
            if (hasMultipleItems()) {
                sendMultiple(trimmed)
            } else {
                sendSingle(trimmed)
            }
            // Cleared only after the messages are built, because both send paths read the text and
            // the attachments.
            binding.chatInputText.setText("")
            binding.attachView.clear()
            scrollToBottom()
        }
    }

    /**
     * On API 23 and later, asks for storage read permission if it is missing, and
     * onRequestPermissionsResult then opens the chooser. Code 1 matches the branch in
     * resolveAttachmentPath.
     */
    private inner class StorageClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            ViewUtils.hideKeyboard(activity)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(activity!!, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 99)
            } else {
                CommonUtils.openFileChooser(this@ChatFragment, 1)
            }
        }
    }

    /**
     * Same flow as the storage button, but for the camera. The returned photo path waits in
     * pendingPhotoPath until onActivityResult arrives with code 0.
     */
    private inner class CameraClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            ViewUtils.hideKeyboard(activity)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(activity!!, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.CAMERA), 96)
            } else {
                pendingPhotoPath = CommonUtils.takePhoto(this@ChatFragment, 0)
            }
        }
    }

    private fun setHeaderColor(color: Int) {
        binding.chatHeader.setBackgroundColor(color)
    }

    /**
     * Selects the position at the displayed-message count twice, after 100 ms and again 200 ms
     * later. The second pass runs after the list has had time to lay out newly added rows.
     */
    fun scrollToBottom() {
        Handler().postDelayed({
            binding.chatListView.setSelection(chatAdapter!!.displayedMessages.size)
            Handler().postDelayed({
                binding.chatListView.setSelection(chatAdapter!!.displayedMessages.size)
            }, 200)
        }, 100)
    }

    /**
     * Recolours the header when the offline-mode key changes, choosing the colour from
     * connectivity rather than from the setting's value. Changes while the fragment is not resumed
     * are ignored.
     */
    private inner class PreferenceListener : SharedPreferences.OnSharedPreferenceChangeListener {
        override fun onSharedPreferenceChanged(preferences: SharedPreferences, key: String?) {
            if (!isResumed) return
            if (OrderApp.getSettingsStore(activity!!).isOfflineModeKey(key)) {
                val colorRes =
                    if (CommonUtils.isNetworkConnected(activity)) R.color.wl_header
                    else R.color.wl_offline_mode
                setHeaderColor(resources.getColor(colorRes))
            }
        }
    }

    /**
     * Jumps to the position at the remote-message count and hides the new-message banner, which
     * appendRemote shows when messages arrive while the list is not at the bottom.
     */
    private inner class ScrollToBottomListener : View.OnClickListener {
        override fun onClick(v: View) {
            binding.chatListView.setSelection(chatAdapter!!.remoteMessages.size)
            ViewUtils.setVisible(false, binding.newMessage)
        }
    }

    /**
     * Tapping a failed message resends it. markSent moves it back to local and sending, and a new
     * task sends the same message with the same uuid, so onError and confirmSent can still find
     * it. Taps on other messages do nothing.
     */
    private inner class ItemClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
            val clickedMessage = chatAdapter!!.displayedMessages[position]
            if (chatAdapter!!.failedUuids.contains(clickedMessage.uuid)) {
                chatAdapter!!.markSent(clickedMessage)
                val sendTask = taskManager.sendMessage(clickedMessage)
                addPendingTask(sendTask)
                chatAdapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * Pull-to-refresh loads the page older than the earliest remote message, using its time as the
     * upper bound. With no remote messages it uses the current time, and the third argument is
     * true only in that empty case.
     */
    private inner class RefreshListener : SwipeRefreshLayout.OnRefreshListener {
        override fun onRefresh() {
            val earliestTimestamp = if (chatAdapter!!.remoteMessages.isEmpty()) {
                System.currentTimeMillis() / 1000
            } else {
                chatAdapter!!.remoteMessages[0].time
            }
            taskManager.requestHistoryMessages(earliestTimestamp, 30, chatAdapter!!.remoteMessages.isEmpty())
        }
    }

    /**
     * The steps run in order: removal keys are handled first, then local copies of messages the
     * server returned are dropped, and only then are the messages appended as remote. This order
     * keeps a sent message from showing twice.
     */
    private fun onMessagesRead(response: MessagesResponse) {
        val unreadMessages = response.messages
        chatAdapter!!.setUuidsToRemove(response.keys)
        removeSentMessages(unreadMessages)
        chatAdapter!!.appendRemote(unreadMessages)
    }

    /**
     * For each returned message whose uuid is still marked as sending, removes its sending mark
     * and its local copy, which is found by searching from the end of localMessages.
     */
    private fun removeSentMessages(messages: List<Message>) {
        for (cachedMessage in messages) {
            if (chatAdapter!!.sendingUuids.contains(cachedMessage.uuid)) {
                val index = chatAdapter!!.indexOfUuid(chatAdapter!!.localMessages, cachedMessage.uuid)
                chatAdapter!!.sendingUuids.remove(cachedMessage.uuid)
                chatAdapter!!.localMessages.removeAt(index)
            }
        }
    }

    /**
     * Posts the reset on a Handler bound to the calling thread's looper. sending returns to false
     * one second after the tap, whether or not the send has finished.
     */
    private fun scheduleSendReset() {
        Handler().postDelayed({ this.sending = false }, 1000)
    }

    /**
     * Handles the sync action registered in onCreateView. A push sync reads new messages right
     * away if the fragment is started, and otherwise sets reloadOnStart.
     */
    private inner class ChatReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A sync that is not a push (missing extra counts as push) wipes everything and
            // reloads the latest page from scratch; the read follows it (onHistoryLoaded).
            if (!intent.getBooleanExtra("is_push", true)) {
                chatAdapter!!.clearAll()
                chatAdapter!!.notifyDataSetChanged()
                // A read started before the clear is not shown: the history brings back what it stored.
                taskManager.cancelRequest(readRequestId)
                taskManager.requestHistoryMessages(System.currentTimeMillis() / 1000 + 600, 30, true)
            } else if (isStarted) {
                requestHistory()
            } else {
                reloadOnStart = true
            }
        }
    }

    /**
     * Reads messages newer than the last one stored locally. since is one second past
     * lastLocalMessageTime, so that message is not fetched again. Example: last stored time 1000
     * and now 5000 give the window 1001 to 5600. The task id is kept in readRequestId.
     */
    private fun requestHistory() {
        val orderStorage = OrderStorage.getInstance(activity)
        val since = orderStorage.lastLocalMessageTime + 1
        val until = System.currentTimeMillis() / 1000 + 600
        readRequestId = taskManager.readMessages(since, until)
    }

    /**
     * Stops the refresh spinner for both pull-to-refresh and the first load, then prepends the
     * page to the remote list.
     */
    private fun onHistoryLoaded(response: MessagesResponse) {
        binding.refreshLayout.isRefreshing = false
        val historyMessages = response.messages
        chatAdapter!!.addRemoteHistory(historyMessages)
        // Read only now, so its window starts after the messages the history has just stored.
        if (CommonUtils.isNetworkConnected(activity)) {
            requestHistory()
        }
    }

    /**
     * Shows the attachment strip only while it holds at least one attachment.
     */
    private fun updateAttachVisibility() {
        val visible = binding.attachView.hasAttaches()
        ViewUtils.setVisible(visible, binding.attachView)
    }

    /**
     * Holds the state behind the list. remoteMessages come from the server; localMessages are
     * being sent, with their uuids also in sendingUuids; failedMessages are sends that errored,
     * with their uuids in failedUuids. displayedMessages is derived from the other three and must
     * be rebuilt after any change to them, before notifyDataSetChanged.
     */
    private inner class ChatAdapter : BaseAdapter() {
        val failedUuids: MutableSet<String> = HashSet()
        val sendingUuids: MutableList<String> = ArrayList()
        val remoteMessages: MutableList<Message> = ArrayList()
        val localMessages: MutableList<Message> = ArrayList()
        val failedMessages: MutableList<Message> = ArrayList()
        val displayedMessages: MutableList<Message> = LinkedList()
        /**
         * Uuids stored by one read response. They are removed from remoteMessages when a later
         * read response arrives with null keys.
         */
        private var uuidsToRemove: Set<String>? = null

        /**
         * Compares against the last remote row only, so local and failed rows after it are not
         * counted. Example: with 20 remote rows and 2 local rows, a last visible position of 19
         * counts as at the bottom.
         */
        private val isAtBottom: Boolean
            get() = binding.chatListView.lastVisiblePosition == remoteMessages.size - 1

        /**
         * Older pages go in front of the existing remote messages. Selecting the count of new rows
         * keeps the previous first message in view: 30 new messages put it at position 30.
         */
        fun addRemoteHistory(messageEntities: List<Message>) {
            remoteMessages.addAll(0, messageEntities)
            rebuildDisplayed()
            notifyDataSetChanged()
            binding.chatListView.setSelection(messageEntities.size)
        }

        /**
         * Skips the batch when the remote list already ends with exactly these messages, compared
         * with equals, so a repeated read response is not appended twice. isAtBottom is read
         * before adding, because the new rows change the last remote index. The banner shows if
         * the user was away from the bottom; otherwise the list scrolls to the end.
         */
        fun appendRemote(list: List<Message>?) {
            if (list == null) return
            val shouldScrollToBottom = isAtBottom
            if (remoteMessages.size >= list.size && remoteMessages.takeLast(list.size) == list) return
            ViewUtils.setVisible(!shouldScrollToBottom, binding.newMessage)
            remoteMessages.addAll(list)
            rebuildDisplayed()
            notifyDataSetChanged()
            if (shouldScrollToBottom) {
                binding.chatListView.setSelection(displayedMessages.size)
            }
        }

        override fun getCount(): Int {
            return displayedMessages.size
        }

        override fun getItem(position: Int): Any {
            return displayedMessages[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Reuses the row and its ViewHolder through the view tag, creating a holder only when
         * there was no convertView. Drawing the last row hides the new-message banner, since the
         * newest message is then on screen.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
            var viewHolder: ViewHolder
            var view = ViewUtils.recycleOrInflate(context, convertView, R.layout.item_chat)
            if (convertView == null) {
                viewHolder = ViewHolder(view)
                view.tag = viewHolder
            } else {
                viewHolder = view.tag as ViewHolder
            }
            val message = displayedMessages[position]
            viewHolder.bind(message, position)
            if (position == displayedMessages.size - 1) {
                ViewUtils.setVisible(false, binding.newMessage)
            }
            return view
        }

        /**
         * Moves a message from sending to failed. With a valid index it leaves localMessages and
         * sendingUuids; in every case it is appended to failedMessages and its uuid to
         * failedUuids.
         */
        fun markFailed(failedMessage: Message, localIndex: Int) {
            if (localIndex != -1) {
                localMessages.removeAt(localIndex)
                sendingUuids.remove(failedMessage.uuid)
            }
            failedMessages.add(failedMessage)
            failedUuids.add(failedMessage.uuid)
            rebuildDisplayed()
            notifyDataSetChanged()
        }

        /**
         * Only records the message. Callers must then call rebuildDisplayed and
         * notifyDataSetChanged for it to appear.
         */
        fun addLocal(message: Message) {
            localMessages.add(message)
            sendingUuids.add(message.uuid)
        }

        /**
         * Display order is fixed as remote, then in-flight, then failed, whatever the message
         * times are.
         */
        fun rebuildDisplayed() {
            displayedMessages.clear()
            displayedMessages.addAll(remoteMessages)
            displayedMessages.addAll(localMessages)
            displayedMessages.addAll(failedMessages)
        }

        /**
         * Used for a full resync that rebuilds the list from the server: every message list and
         * uuid set is emptied.
         */
        fun clearAll() {
            failedUuids.clear()
            sendingUuids.clear()
            remoteMessages.clear()
            localMessages.clear()
            failedMessages.clear()
            displayedMessages.clear()
        }

        /**
         * Searches from the end, so with duplicate uuids the last match wins. Returns -1 when
         * nothing matches.
         */
        fun indexOfUuid(source: List<Message>, uuid: String?): Int {
            for (i in source.indices.reversed()) {
                if (source[i].uuid == uuid) return i
            }
            return -1
        }

        /**
         * A non-null set only stores keys, replacing any earlier set. A null set applies the
         * stored removals, but only when some are stored.
         */
        fun setUuidsToRemove(uuids: Set<String>?) {
            if (uuids == null) {
                if (!CommonUtils.isNullOrEmpty(uuidsToRemove)) {
                    applyRemovals()
                }
            } else {
                uuidsToRemove = uuids
            }
        }

        /**
         * Used for resends. It clears any failed state, then re-adds the message at the end of the
         * local list with a sending mark, so its status shows the sending label again.
         */
        fun markSent(message: Message) {
            val failedIndex = indexOfUuid(failedMessages, message.uuid)
            if (failedIndex != -1) {
                failedMessages.removeAt(failedIndex)
                failedUuids.remove(message.uuid)
            }
            localMessages.add(message)
            sendingUuids.add(message.uuid)
            rebuildDisplayed()
            notifyDataSetChanged()
        }

        /**
         * Matches the server's message id against local uuids. A match moves the message to the
         * end of remoteMessages and clears its sending mark. An id with no local match, such as a
         * message a read has already removed, changes nothing.
         */
        fun confirmSent(messageId: String?) {
            val localIndex = indexOfUuid(localMessages, messageId)
            if (localIndex != -1) {
                val confirmedMessage = localMessages[localIndex]
                localMessages.removeAt(localIndex)
                sendingUuids.remove(messageId)
                remoteMessages.add(confirmedMessage)
                rebuildDisplayed()
                notifyDataSetChanged()
            }
        }

        /**
         * Removes at most one remote message per stored uuid (the last match), then clears the set
         * so each stored set is applied once.
         */
        fun applyRemovals() {
            val removalSet = uuidsToRemove
            if (removalSet != null) {
                for (uuid in removalSet) {
                    val remoteIndex = indexOfUuid(remoteMessages, uuid)
                    if (remoteIndex != -1) {
                        remoteMessages.removeAt(remoteIndex)
                    }
                }
                uuidsToRemove = null
            }
        }

        /**
         * Caches a row's views. Each row holds both a local layout and a remote layout, and bind
         * shows one and hides the other.
         */
        private inner class ViewHolder(v: View) {

            private val localContainer: View = v.findViewById(R.id.containerLocalMessage)!!
            private val remoteContainer: View = v.findViewById(R.id.containerRemoteMessage)!!
            private val localCard: View = v.findViewById(R.id.localCardView)!!
            private val remoteCard: View = v.findViewById(R.id.remoteCardView)!!
            private val topPadding: View = v.findViewById(R.id.topPadding)!!
            private val bottomPadding: View = v.findViewById(R.id.bottomPadding)!!

            private val localText: TextView = v.findViewById(R.id.localMessageText)!!
            private val localDate: TextView = v.findViewById(R.id.localMessageDate)!!
            private val remoteText: TextView = v.findViewById(R.id.remoteMessageText)!!
            private val remoteDate: TextView = v.findViewById(R.id.remoteMessageDate)!!

            private val localAttach: ChatAttachView = v.findViewById(R.id.localChatAttachView)!!
            private val remoteAttach: ChatAttachView = v.findViewById(R.id.remoteChatAttachView)!!

            /**
             * Attachment width is capped at the fragment root view's width, read when the holder
             * is created, so the fragment view must already exist.
             */
            init {
                val width = this@ChatFragment.view!!.width
                localAttach.setMaxWidth(width)
                remoteAttach.setMaxWidth(width)
            }

            /**
             * Gives the attachment view the message's file Uris, or hides the whole container when
             * there are none.
             */
            private fun bindFiles(container: View?, attachView: ChatAttachView, message: Message) {
                if (!CommonUtils.isNullOrEmpty(message.filesUris)) {
                    attachView.files = message.filesUris
                } else {
                    ViewUtils.setVisible(false, container)
                }
            }

            /**
             * Status line for local messages: failed takes precedence over sending, and only
             * settled messages show their formatted time.
             */
            private fun bindDate(message: Message) {
                if (failedUuids.contains(message.uuid)) {
                    localDate.text = "FAILED"
                } else if (sendingUuids.contains(message.uuid)) {
                    localDate.text = getString(R.string.sending)
                } else {
                    localDate.text = OrderUtils.formatTime(message.time, activity)
                }
            }

            /**
             * fromDriver == 1 marks a local message; any other value is shown as remote. Local
             * rows show either attachments or a text card, while remote rows can show both, with
             * the card hidden when the text is empty. Every visibility is set on each bind because
             * rows are recycled, and top and bottom padding appear only on the first and last
             * rows.
             */
            fun bind(message: Message, position: Int) {
                val isLocalMessage = message.params.fromDriver == 1
                val hasAttachments = !CommonUtils.isNullOrEmpty(message.filesUris)
                ViewUtils.setVisible(isLocalMessage, localContainer)
                ViewUtils.setVisible(!isLocalMessage, remoteContainer)
                if (isLocalMessage) {
                    bindDate(message)
                    ViewUtils.setVisible(hasAttachments, localAttach)
                    ViewUtils.setVisible(!hasAttachments, localCard)
                    if (hasAttachments) {
                        bindFiles(localContainer, localAttach, message)
                    } else {
                        localText.text = message.params.text
                        linkifyPhonesAndUrls(localText)
                    }
                } else {
                    remoteDate.text = OrderUtils.formatTime(message.time, activity)
                    ViewUtils.setVisible(hasAttachments, remoteAttach)
                    val text = message.params.text
                    ViewUtils.setVisible(!TextUtils.isEmpty(text), remoteCard)
                    if (hasAttachments) {
                        bindFiles(remoteContainer, remoteAttach, message)
                    }
                    if (!TextUtils.isEmpty(text)) {
                        remoteText.text = text
                        linkifyPhonesAndUrls(remoteText)
                    }
                }
                ViewUtils.setVisible(position == 0, topPadding)
                ViewUtils.setVisible(position == displayedMessages.size - 1, bottomPadding)
            }
        }
    }
}
