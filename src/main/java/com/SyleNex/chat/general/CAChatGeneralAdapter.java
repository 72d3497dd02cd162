package com.SyleNex.chat.general;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.SyleNex.chat.support.CAChatMessage;
import com.SyleNex.chat.support.CAChatMessageList;
import com.SyleNex.chat.support.CAChatWithSupport;
import com.SyleNex.common.CAUtility;
import com.helloenglish.b2b.R;

/**
 * The rows of a helpline chat: the user's messages on one side, the teacher's on the other. A
 * question row shows its question and options under the text. The row of the searched message,
 * or of a message holding the searched text, is highlighted.
 */
public class CAChatGeneralAdapter extends BaseAdapter {

    private static final int TYPE_TEACHER = 0;
    private static final int TYPE_USER = 1;

    private final CAChatWithSupport window;
    private final CAChatMessageList messageList;
    private final String category;
    private String messageId = "";
    private String searchText = "";

    public CAChatGeneralAdapter(CAChatWithSupport window, CAChatMessageList messageList, String category) {
        this.window = window;
        this.messageList = messageList;
        this.category = category;
    }

    /**
     * Sets the id of the message whose row is highlighted.
     */
    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * Sets the searched text; rows holding it are highlighted.
     */
    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    @Override
    public int getCount() {
        return messageList.size();
    }

    @Override
    public CAChatMessage getItem(int position) {
        return messageList.getMessage(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).isQuestion() ? TYPE_USER : TYPE_TEACHER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CAChatMessage message = getItem(position);
        if (convertView == null) {
            int layout = getItemViewType(position) == TYPE_USER ? R.layout.chat_general_row_user : R.layout.chat_general_row_teacher;
            convertView = LayoutInflater.from(window).inflate(layout, parent, false);
        }
        StringBuilder text = new StringBuilder(message.getMessage() == null ? "" : message.getMessage());
        if (message.getQuestion() != null) {
            text.append('\n').append(message.getQuestion());
            String[] options = message.getOptions();
            for (int i = 0; options != null && i < options.length; i++) {
                text.append('\n').append(i + 1).append(". ").append(options[i]);
            }
        }
        ((TextView) convertView.findViewById(R.id.chatMessageText)).setText(text.toString());

        boolean highlighted = (CAUtility.isValidString(messageId) && messageId.equals(message.getMessageId()))
                || (CAUtility.isValidString(searchText) && text.toString().toLowerCase().contains(searchText.toLowerCase()));
        convertView.setBackgroundResource(highlighted ? R.color.ca_blue : R.color.transparent);
        return convertView;
    }
}
