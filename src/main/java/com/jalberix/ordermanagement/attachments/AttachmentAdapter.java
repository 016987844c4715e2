/*
 * Shows order attachments in a RecyclerView, choosing an image tile or a file tile for each item
 * by whether its name looks like an image file. The adapter keeps the list it is given, and
 * getAttachments returns that same object, so removals made here are seen by whoever holds it.
 * Each holder makes one item listener and one remove listener when it is created, and every bind
 * refreshes their stored position. Every change calls notifyDataSetChanged, so all rows are
 * rebound and those positions stay current. Taps and removal checks go to an optional
 * AttachmentActionListener.
 */
package com.jalberix.ordermanagement.attachments;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalberix.local_logistics.R;
import com.jalberix.ordermanagement.util.CommonUtils;
import com.jalberix.ordermanagement.util.ImageLoaderHelper;
import com.jalberix.ordermanagement.util.OrderUtils;
import com.jalberix.ordermanagement.util.ViewUtils;
import com.jalberix.ordermanagement.model.OrderAttachment;

import java.util.ArrayList;
import java.util.List;

public class AttachmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes. getItemViewType and onCreateViewHolder must agree on them so that the
     * holder cast in onBindViewHolder matches.
     */
    private static final int IMAGE = 0;
    private static final int FILE = 1;

    private List<OrderAttachment> attachments = new ArrayList<>();
    /**
     * -1 marks that no order id is known, and remote images are then not loaded.
     */
    private final long orderId;
    private final boolean showRemoveButton;
    private AttachmentActionListener listener;

    public AttachmentAdapter(final long orderId, final boolean showRemoveButton) {
        this.orderId = orderId;
        this.showRemoveButton = showRemoveButton;
    }

    /**
     * Used where there is no order id, so the id is set to the -1 marker.
     */
    public AttachmentAdapter(final boolean showRemoveButton) {
        this.orderId = -1;
        this.showRemoveButton = showRemoveButton;
    }

    /**
     * Null attachments are ignored. Others are added to the end of the list, and every row is
     * rebound.
     */
    public void addAttachment(final OrderAttachment attachment) {
        if (attachment != null) {
            attachments.add(attachment);
            notifyDataSetChanged();
        }
    }

    /**
     * Keeps the given list itself, not a copy. It must not be null, because getItemCount calls
     * size on it.
     */
    public void setAttachments(final List<OrderAttachment> attachments) {
        this.attachments = attachments;
        notifyDataSetChanged();
    }

    public List<OrderAttachment> getAttachments() {
        return this.attachments;
    }

    @Override
    public int getItemViewType(final int position) {
        // The type is decided from the name alone on each call: a name the helper treats as an
        // image gives IMAGE, and any other name gives FILE.
        return CommonUtils.isImageFile(this.attachments.get(position).getName())
                ? IMAGE
                : FILE;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Recomputes the type for the position, which matches the holder class that
        // onCreateViewHolder built for that type.
        if (getItemViewType(position) == IMAGE) {
            ((ImageViewHolder) holder).bind(attachments.get(position), position);
        } else {
            ((FileViewHolder) holder).bind(attachments.get(position), position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final Context context = parent.getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);

        if (viewType == IMAGE) {
            return new ImageViewHolder(inflater.inflate(R.layout.item_attachment_image, parent, false));
        } else {
            return new FileViewHolder(inflater.inflate(R.layout.item_attachment_file, parent, false));
        }
    }

    public void setListener(final AttachmentActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return attachments.size();
    }

    /**
     * Square thumbnail tile. A local attachment loads from its url as a file path, and a remote
     * one loads from a URL built from the order id and its name.
     */
    private class ImageViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final ImageButton removeButton;
        private final RemoveClickListener removeClickListener;
        private final ItemClickListener itemClickListener;

        ImageViewHolder(final View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageView);
            removeButton = itemView.findViewById(R.id.removeButton);

            removeClickListener = new RemoveClickListener();
            removeButton.setOnClickListener(removeClickListener);

            itemClickListener = new ItemClickListener();
            itemView.setOnClickListener(itemClickListener);
        }

        private void loadLocalImage(final String url) {
            ImageLoaderHelper.displayLocalImage(Uri.decode("file://" + url), imageView);
        }

        private void loadRemoteImage(final String fileName) {
            final String imageUrl = OrderUtils.buildAttachmentUrl(itemView.getContext(), orderId, fileName);
            ImageLoaderHelper.displayImage(imageUrl, imageView);
        }

        /**
         * The tile side comes from one of two dimension resources, chosen by whether remove
         * buttons are shown. It is set on every bind because holders are reused.
         */
        private void updateSize() {
            final int size = itemView.getResources().getDimensionPixelSize(showRemoveButton
                    ? R.dimen.attached_item_with_button_size
                    : R.dimen.attached_item_size);
            final ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.height = size;
            layoutParams.width = size;
            imageView.setLayoutParams(layoutParams);
        }

        void bind(final OrderAttachment attachment, final int position) {
            updateSize();
            ViewUtils.setVisible(showRemoveButton, removeButton);
            // Holders move between positions, so mode and position must be reset on each bind or a
            // tap would act on an earlier item.
            itemClickListener.setImageMode(true);
            itemClickListener.setPosition(position);
            removeClickListener.setPosition(position);
            if (attachment.isLocal()) {
                loadLocalImage(attachment.getUrl());
            } else {
                // A remote image needs an order id to build its URL; with -1 an empty link stops
                // any load still running for the view and shows the empty placeholder.
                if (orderId != -1) {
                    loadRemoteImage(attachment.getName());
                } else {
                    ImageLoaderHelper.displayImage(null, imageView);
                }
            }
        }
    }

    /**
     * Tile for attachments whose names are not images, showing the file name and its extension.
     */
    private class FileViewHolder extends RecyclerView.ViewHolder {

        private final TextView extensionView;
        private final TextView fileNameView;
        private final ImageButton removeButton;
        private final View container;
        private final RemoveClickListener removeClickListener;
        private final ItemClickListener itemClickListener;

        FileViewHolder(final View itemView) {
            super(itemView);

            extensionView = itemView.findViewById(R.id.extensionTextView);
            fileNameView = itemView.findViewById(R.id.fileNameTextView);
            container = itemView.findViewById(R.id.fileContainer);
            removeButton = itemView.findViewById(R.id.removeButton);

            removeClickListener = new RemoveClickListener();
            removeButton.setOnClickListener(removeClickListener);

            itemClickListener = new ItemClickListener();
            itemView.setOnClickListener(itemClickListener);
        }

        private void updateSize() {
            final int size = itemView.getResources().getDimensionPixelSize(showRemoveButton
                    ? R.dimen.attached_item_with_button_size
                    : R.dimen.attached_item_size);
            final ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
            layoutParams.height = size;
            layoutParams.width = size;
            container.setLayoutParams(layoutParams);
        }

        void bind(final OrderAttachment attachment, final int position) {
            updateSize();
            ViewUtils.setVisible(showRemoveButton, removeButton);
            itemClickListener.setImageMode(false);
            itemClickListener.setPosition(position);
            removeClickListener.setPosition(position);
            fileNameView.setText(attachment.getName());
            final String extension = CommonUtils.getFileExtension(attachment.getName());
            // With an empty extension the text is cleared, so a recycled tile drops the
            // extension of an earlier file.
            extensionView.setText(TextUtils.isEmpty(extension) ? "" : "." + extension);
        }
    }

    /**
     * Reports a tap with the item, its position at the last bind and whether the tile was an
     * image.
     */
    private class ItemClickListener implements View.OnClickListener {

        private int position;
        private boolean imageMode;

        void setPosition(final int position) {
            this.position = position;
        }

        void setImageMode(boolean imageMode) {
            this.imageMode = imageMode;
        }

        @Override
        public void onClick(final View v) {
            if (listener != null) {
                listener.onAttachmentClick(attachments.get(position), position, imageMode);
            }
        }
    }

    private class RemoveClickListener implements View.OnClickListener {

        private int position;

        void setPosition(final int position) {
            this.position = position;
        }

        @Override
        public void onClick(final View v) {
            // Without a listener, removal always goes ahead. With one, canRemove decides, and the
            // base implementation allows it.
            if (listener != null ? listener.canRemove(position) : true) {
                attachments.remove(position);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Base class with a no-op click and an allow-all removal check, so a caller overrides only the
     * callbacks it needs.
     */
    public static class AttachmentActionListener {

        public void onAttachmentClick(final OrderAttachment attachment, final int position, final boolean isImage) {
        }

        public boolean canRemove(final int position) {
            return true;
        }
    }

}
