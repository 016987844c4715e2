/*
 * Shows one order from the fragment arguments and lets the driver confirm or reject it with a
 * comment, photos and a signature. Request results all come back through onSuccess and onError.
 * updateRequestId picks out the single confirm or reject request in flight. After a successful
 * update, onOrderUpdated hands the local files to FilesUploadService and then either asks the
 * listener host to refresh or finishes the activity with RESULT_OK. Which path it takes depends on
 * the listener being present and on the device being neither a phone nor in portrait; the same
 * test chooses where the signature is drawn.
 */
package com.jalberix.ordermanagement.ui.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.local_logistics.R
import com.jalberix.ordermanagement.FilesUploadService
import com.jalberix.ordermanagement.OrderApp
import com.jalberix.ordermanagement.attachments.AttachmentAdapter
import com.jalberix.ordermanagement.attachments.OrderInfoRow
import com.jalberix.ordermanagement.attachments.SpacingItemDecoration
import com.jalberix.ordermanagement.binding.FragmentOrderBinding
import com.jalberix.ordermanagement.display.OrderStyles
import com.jalberix.ordermanagement.model.OrderAttachment
import com.jalberix.ordermanagement.model.UnitEntity
import com.jalberix.ordermanagement.model.order.Order
import com.jalberix.ordermanagement.transport.request.OrderAttachmentsRequest
import com.jalberix.ordermanagement.transport.request.UnitRequest
import com.jalberix.ordermanagement.transport.request.UpdateOrderRequest
import com.jalberix.ordermanagement.transport.response.ErrorWithReason
import com.jalberix.ordermanagement.transport.response.OrderAttachmentResponse
import com.jalberix.ordermanagement.transport.response.UnitResponse
import com.jalberix.ordermanagement.transport.task.RequestTask
import com.jalberix.ordermanagement.ui.BaseFragmentActivity
import com.jalberix.ordermanagement.ui.TaskFragment
import com.jalberix.ordermanagement.ui.ZoomImageActivity
import com.jalberix.ordermanagement.ui.fragments.SignatureFragment
import com.jalberix.ordermanagement.util.CommonUtils
import com.jalberix.ordermanagement.util.DialogUtils
import com.jalberix.ordermanagement.util.OrderUtils
import com.jalberix.ordermanagement.util.ToastUtils
import com.jalberix.ordermanagement.util.ViewUtils
import java.io.File

/**
 * One order: its address, info rows, description, custom fields and attachments, a comment, and
 * the call, confirm and reject actions. Confirm asks for the client's signature first when the
 * unit's settings need one; photos taken here and the signature are uploaded by
 * FilesUploadService once the order is updated. Reject shows the unit's reject reasons.
 */
class OrderDetailFragment : TaskFragment() {

    private var binding: FragmentOrderBinding? = null
    private var listener: OrderDetailListener? = null
    private lateinit var order: Order
    private lateinit var adapter: AttachmentAdapter
    /**
     * The server's attachment list. Each successful attachment request replaces it, and it is
     * listed before the local files.
     */
    private var remoteAttachments: List<OrderAttachment> = ArrayList()
    /**
     * Files added on this screen and not yet uploaded. The list is cleared once they are handed to
     * the upload service, and it shrinks when the user removes one.
     */
    private val localAttachments = ArrayList<OrderAttachment>()
    /**
     * The unit position from the last UnitRequest result, sent with confirm and reject; it stays
     * null until such a result arrives.
     */
    private var position: UnitEntity.Position? = null
    /**
     * Where the camera writes the photo. It is set when the camera starts and read when
     * REQUEST_PHOTO returns OK.
     */
    private var photoPath = ""
    /**
     * True while confirm waits for a signature; the next file that arrives in onFileSelected is
     * taken as the signature and triggers the confirm.
     */
    private var signaturePending = false
    /**
     * Set when the signature arrives while the fragment is not resumed, so onResume sends the
     * confirm.
     */
    private var confirmOnResume = false
    private var selectedReason: String? = null
    /**
     * The id of the confirm or reject request in flight, or -1 when there is none. Results with
     * any other id are not treated as the update.
     */
    private var updateRequestId = -1
    /**
     * Remembers whether the last update was a confirm, because FilesUploadService needs to know
     * when the files are handed over.
     */
    private var isConfirm = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OrderDetailListener) {
            listener = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Read in onCreateView so the lateinit order is set before onViewCreated and everything
        // after it uses it.
        order = requireArguments().getSerializable(ARG_ORDER) as Order
        binding = FragmentOrderBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val b = binding!!
        val context = requireContext()
        // For example, position 2 shows as order 2 when the route starts at a warehouse, and as
        // order 3 otherwise.
        val number = requireArguments().getInt(ARG_POSITION) + if (requireArguments().getBoolean(ARG_FIRST_WAREHOUSE)) 0 else 1
        b.orderHeader.title = getString(R.string.order_number, number)
        b.orderHeader.subtitle = order.n
        b.orderHeader.setNavigationIcon(R.drawable.ic_back)
        b.orderHeader.setNavigationOnClickListener { requireActivity().onBackPressed() }

        b.addressTextView.text = order.p?.a
        b.infoRecyclerView.layoutManager = LinearLayoutManager(context)
        b.infoRecyclerView.isNestedScrollingEnabled = false
        // Turns each row's string resource into its label, giving the same label/value pairs
        // InfoAdapter uses for custom fields.
        b.infoRecyclerView.adapter = InfoAdapter(OrderInfoRow.buildRows(context, order).map { Pair(getString(it.resId), it.text) })

        val description = order.p?.d
        b.descriptionTextView.text = description
        ViewUtils.setVisible(!TextUtils.isEmpty(description), b.descriptionFieldsHint, b.descriptionTextView, b.dividerDescription)

        // A null custom field map gives an empty list, which hides the custom fields section
        // below.
        val customFields = order.cf?.entries?.map { Pair(it.key, it.value) } ?: emptyList()
        b.customFieldsRecyclerView.layoutManager = LinearLayoutManager(context)
        b.customFieldsRecyclerView.isNestedScrollingEnabled = false
        b.customFieldsRecyclerView.adapter = InfoAdapter(customFields)
        ViewUtils.setVisible(customFields.isNotEmpty(), b.customFieldsHint, b.customFieldsRecyclerView, b.dividerCustomFields)

        b.attachmentsRecyclerView.layoutManager = GridLayoutManager(context, SPAN_COUNT)
        b.attachmentsRecyclerView.isNestedScrollingEnabled = false
        b.attachmentsRecyclerView.addItemDecoration(SpacingItemDecoration(resources.getDimensionPixelSize(R.dimen.padding_normal), SPAN_COUNT))
        // The adapter must exist before showAttachments, which writes into it.
        adapter = AttachmentAdapter(order.id, true)
        b.attachmentsRecyclerView.adapter = adapter
        adapter.setListener(AttachmentListener())
        showAttachments()

        // The reject reasons start hidden; onRejectClick shows them and onBackPressed hides them
        // again.
        ViewUtils.setVisible(false, b.rejectReasonsContainer, b.rejectBottomDivider)
        b.reasonsTextView.setOnClickListener { showReasonsDialog() }
        // takePhoto returns the target path, which is kept until onActivityResult delivers
        // REQUEST_PHOTO.
        b.sendButton.setOnClickListener { photoPath = CommonUtils.takePhoto(this, REQUEST_PHOTO) }

        val actions = b.buttonsContainer
        ViewUtils.setVisible(OrderUtils.hasContact(order), actions.callContainer)
        actions.callContainer.setOnClickListener { OrderUtils.callOrderContact(requireContext(), order) }
        val handled = OrderStyles.isHandled(order)
        // A handled order hides confirm and reject, so at most the call action remains.
        ViewUtils.setVisible(!handled, actions.confirmContainer, actions.rejectContainer)
        actions.confirmContainer.setOnClickListener { onConfirmClick() }
        actions.rejectContainer.setOnClickListener { onRejectClick() }

        // The reply arrives in onSuccess, which replaces remoteAttachments and redraws the grid.
        addPendingTask(taskManager.requestOrderAttachments(order.id))

        // A row's Done (1) or Reject (2) menu item opens the screen with that action started.
        if (savedInstanceState == null) {
            // Runs only when the fragment is first created, so recreating it from saved state does
            // not start the action a second time.
            when (requireArguments().getInt(ARG_ACTION)) {
                ACTION_CONFIRM -> onConfirmClick()
                ACTION_REJECT -> onRejectClick()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before sending, so a later resume does not confirm the order again.
        if (confirmOnResume) {
            confirmOnResume = false
            sendUpdate(true)
        }
    }

    /**
     * Back closes the reject reasons first; true when it did.
     */
    fun onBackPressed(): Boolean {
        // With no view there are no reasons to close, so back is not consumed.
        val b = binding ?: return false
        if (b.rejectReasonsContainer.visibility == View.VISIBLE) {
            ViewUtils.setVisible(false, b.rejectReasonsContainer, b.rejectBottomDivider)
            // Clearing the choice makes the next reject ask for a reason again.
            selectedReason = null
            b.reasonsTextView.text = ""
            return true
        }
        return false
    }

    /**
     * Answers by calling onBackPressed, so asking also closes the reject reasons when they are
     * open.
     */
    override fun isSelected(): Boolean {
        return onBackPressed()
    }

    /**
     * Photos or a signature not yet sent, or a typed comment.
     */
    fun hasPendingAttachments(): Boolean {
        return localAttachments.isNotEmpty() || !TextUtils.isEmpty(binding?.commentView?.text)
    }

    /**
     * A photo or the saved signature: shown with the attachments and uploaded with the update. The
     * signature asked for by confirm goes on with the confirmation.
     */
    fun onFileSelected(path: String) {
        val attachment = OrderAttachment(true)
        // The name comes from the file. onConfirmClick checks for the signature by name prefix, so
        // a signature added here makes later confirms skip asking for one.
        attachment.name = File(path).name
        attachment.url = path
        localAttachments.add(attachment)
        showAttachments()
        if (signaturePending) {
            signaturePending = false
            // onActivityResult can run before the fragment resumes; in that case the confirm waits
            // for onResume.
            if (isResumed) sendUpdate(true) else confirmOnResume = true
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_SIGNATURE) {
            val path = if (resultCode == Activity.RESULT_OK && data != null) SignatureFragment.getSignaturePath(data) else null
            // A cancelled or failed signature clears signaturePending, so a photo taken later is
            // not mistaken for the signature.
            if (path != null) onFileSelected(path) else signaturePending = false
        } else if (requestCode == REQUEST_PHOTO && resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(photoPath)) {
            onFileSelected(photoPath)
        }
    }

    private fun onConfirmClick() {
        // A local attachment whose name starts with the signature prefix counts as signed.
        val signed = localAttachments.any { it.name.startsWith("mwl_om_sign_") }
        if (!OrderApp.getSettingsStore(requireContext()).isSignatureNeeded || signed) {
            sendUpdate(true)
            return
        }
        signaturePending = true
        // With a listener host that is not a phone or in portrait, the host shows the signature
        // panel. Otherwise SignatureFragment opens for a result under REQUEST_SIGNATURE.
        if (listener != null && !CommonUtils.isPhoneOrPortrait(requireContext())) {
            listener!!.onConfirmRequested(order, true)
        } else {
            val arguments = SignatureFragment.createArguments(order.p?.n, false, CommonUtils.getScreenOrientation(requireActivity()))
            BaseFragmentActivity.startForResultFromFragment(this, SignatureFragment::class.java, arguments, REQUEST_SIGNATURE)
        }
    }

    private fun onRejectClick() {
        val b = binding!!
        val reasons = OrderApp.getSettingsStore(requireContext()).rejectReasons
        // The first click only opens the reasons, and also the dialog when reasons exist. A later
        // click reopens the dialog while reasons exist but none is chosen. Once a reason is
        // chosen, or when there are none, the click sends the reject.
        if (b.rejectReasonsContainer.visibility != View.VISIBLE) {
            ViewUtils.setVisible(true, b.rejectReasonsContainer, b.rejectBottomDivider)
            if (reasons.isNotEmpty()) showReasonsDialog()
        } else if (reasons.isNotEmpty() && selectedReason == null) {
            showReasonsDialog()
        } else {
            sendUpdate(false)
        }
    }

    private fun showReasonsDialog() {
        val reasons = OrderApp.getSettingsStore(requireContext()).rejectReasons
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.select_reject_reason)
            .setItems(reasons.toTypedArray()) { _, which ->
                selectedReason = reasons[which]
                binding?.reasonsTextView?.text = selectedReason
            }
            .show()
    }

    private fun sendUpdate(confirm: Boolean) {
        // The comment is trimmed and defaults to an empty string, so the reject text below never
        // holds a null.
        val comment = binding!!.commentView.text?.toString()?.trim() ?: ""
        isConfirm = confirm
        DialogUtils.showProgressDialog(this, R.string.dialog_loading)
        updateRequestId = if (confirm) {
            taskManager.confirmOrder(order, comment, position)
        } else {
            // Joins the reason and the comment on separate lines, skipping empty parts. For
            // example, reason "Closed" and comment "" give "Closed", while both given give
            // "Closed\nno one home".
            taskManager.rejectOrder(order, listOfNotNull(selectedReason, comment).filter { it.isNotEmpty() }.joinToString("\n"), position)
        }
        addPendingTask(updateRequestId)
    }

    private fun onOrderUpdated() {
        DialogUtils.dismissProgressDialog(this)
        // The service gets a copy of the list before it is cleared, so later changes here do not
        // affect the upload.
        if (localAttachments.isNotEmpty()) {
            FilesUploadService.start(requireContext(), order, ArrayList(localAttachments), isConfirm)
            localAttachments.clear()
        }
        // Clearing the comment, along with the cleared files, makes hasPendingAttachments report
        // nothing left.
        binding?.commentView?.setText("")
        // Uses the same listener and device test as onConfirmClick: the host refreshes in place,
        // or the activity returns RESULT_OK to its caller.
        if (listener != null && !CommonUtils.isPhoneOrPortrait(requireContext())) {
            listener!!.onRefreshRequested()
        } else {
            requireActivity().setResult(Activity.RESULT_OK)
            requireActivity().finish()
        }
    }

    private fun showAttachments() {
        // Remote attachments come first and local ones follow, which is the order the click
        // handler filters from.
        val all = ArrayList<OrderAttachment>(remoteAttachments)
        all.addAll(localAttachments)
        adapter.setAttachments(all)
        binding?.let { ViewUtils.setVisible(all.isNotEmpty(), it.attachmentsContainer, it.dividerAttachments) }
    }

    override fun onSuccess(task: RequestTask, taskId: Int, result: Any?) {
        if (task.isRequest(UnitRequest::class.java)) {
            val pos = (result as? UnitResponse)?.unit?.pos
            if (pos != null) {
                // Longitude goes into x and latitude into y.
                position = UnitEntity.Position().apply { x = pos.longitude; y = pos.latitude }
            }
        } else if (task.isRequest(OrderAttachmentsRequest::class.java)) {
            // When the result carries no list, the earlier attachments stay on screen.
            val attachments = (result as? OrderAttachmentResponse)?.attachments ?: return
            OrderUtils.removeMwlAttachments(attachments)
            remoteAttachments = attachments
            showAttachments()
        } else if (taskId == updateRequestId && task.isRequest(UpdateOrderRequest::class.java)) {
            updateRequestId = -1
            onOrderUpdated()
        }
    }

    override fun onError(task: RequestTask, taskId: Int, error: ErrorWithReason) {
        // Only the update request's errors are shown; failures of the attachment or unit requests
        // pass silently.
        if (taskId == updateRequestId) {
            updateRequestId = -1
            DialogUtils.dismissProgressDialog(this)
            val reason = error.reason
            if (TextUtils.isEmpty(reason)) ToastUtils.showToast(requireContext(), R.string.error_performing_request)
            else ToastUtils.showToast(requireContext(), reason)
        }
    }

    private inner class AttachmentListener : AttachmentAdapter.AttachmentActionListener() {

        override fun onAttachmentClick(attachment: OrderAttachment, position: Int, isImage: Boolean) {
            // Remote and local attachments are viewed separately, so the viewer pages only through
            // attachments of the clicked one's kind.
            val group = adapter.attachments.filter { it.isLocal == attachment.isLocal }
            if (!isImage) {
                // A remote file that is not an image is downloaded; a local one of that kind does
                // nothing.
                if (!attachment.isLocal) CommonUtils.downloadAttachment(requireContext(), order, attachment)
                return
            }
            // The url list below holds images only, so the click index is shifted to skip the
            // non-image files before it.
            val index = OrderUtils.adjustIndexSkippingFiles(group, group.indexOf(attachment))
            // Local images are passed as their file paths. isRemote false makes the viewer pages
            // load them as files.
            val urls = if (attachment.isLocal) group.filter { CommonUtils.isImageFile(it.name) }.map { it.url }
                else OrderUtils.buildAttachmentUrls(requireContext(), group, order.id)
            ZoomImageActivity.start(requireContext(), urls, index, !attachment.isLocal)
        }

        /**
         * Only local attachments can be removed; dropping one from localAttachments keeps it out
         * of the upload.
         */
        override fun canRemove(position: Int): Boolean {
            val attachment = adapter.attachments[position]
            if (attachment.isLocal) {
                localAttachments.remove(attachment)
            }
            return attachment.isLocal
        }
    }

    /**
     * Shows label/value pairs, one row per pair, for both the info rows and the custom fields.
     */
    private class InfoAdapter(private val rows: List<Pair<String, String>>) : RecyclerView.Adapter<InfoAdapter.Holder>() {

        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * The item_order_info layout must contain both ids, or creating a holder throws.
             */
            val key: TextView = view.findViewById<TextView>(R.id.keyTextView)!!
            val value: TextView = view.findViewById<TextView>(R.id.valueTextView)!!
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_order_info, parent, false))
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.key.text = rows[position].first
            holder.value.text = rows[position].second
        }

        override fun getItemCount(): Int = rows.size
    }

    /**
     * The home screen: it shows the signature panel on tablets, refreshes orders after a change
     * and drives the panels around this one.
     */
    interface OrderDetailListener {
        fun isCurrentRouteSelected(): Boolean
        fun setPageMode(isPageMode: Boolean)
        fun onReady()
        fun onRouteSelected(routeId: Long, notify: Boolean)
        fun resetDrawers()
        fun onConfirmRequested(order: Order?, hasSignature: Boolean)
        fun openOrderDetail(orders: List<Order>?, orderIndex: Int, fragmentHash: Int)
        fun onRefreshRequested()
    }

    companion object {
        private const val ARG_ORDER = "arg_order"
        private const val ARG_FIRST_WAREHOUSE = "arg_first_warehouse"
        private const val ARG_POSITION = "arg_position"
        private const val ARG_ACTION = "arg_action"
        private const val ACTION_CONFIRM = 1
        private const val ACTION_REJECT = 2
        /**
         * The two request codes tell signature results from photo results in onActivityResult.
         */
        private const val REQUEST_SIGNATURE = 11
        private const val REQUEST_PHOTO = 12
        /**
         * Sets both the grid's column count and the spacing decoration, so they stay in line.
         */
        private const val SPAN_COUNT = 3

        /**
         * firstIsWarehouse: the route starts at a warehouse, which gets no number, so the order at
         * position is number position, else position + 1. action: 1 starts confirm, 2 reject.
         */
        @JvmStatic
        @JvmOverloads
        fun buildArguments(order: Order?, firstIsWarehouse: Boolean, position: Int, action: Int = 0): Bundle {
            val arguments = Bundle()
            arguments.putSerializable(ARG_ORDER, order)
            arguments.putBoolean(ARG_FIRST_WAREHOUSE, firstIsWarehouse)
            arguments.putInt(ARG_POSITION, position)
            arguments.putInt(ARG_ACTION, action)
            return arguments
        }
    }
}
