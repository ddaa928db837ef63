/*
 * Shows a contact form, checks its three fields when the send button is pressed, and posts them to
 * the contact endpoint in a background task, then shows a success or a problem banner.
 * onCreateView wires the button and also checks connectivity and pings the server right away, so
 * an offline screen is flagged before any typing. The click handler builds the post map and hands
 * it to a SendContact task, whose onPostExecute picks the banner and clears the fields. The two
 * banner helpers share the two TextViews, and each hides the other, so at most one banner is
 * visible.
 */
package com.dralator.otg;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dralator.otg.b.NetworkChecker;
import com.dralator.otg.b.ResponseParser;
import com.dralator.otg.libs.HttpHandler;
import com.dralator.otg.libs.Logger;

import java.util.HashMap;

public class ContactFragment extends Fragment {
    private OnFragmentInteractionListener mListener;
    private EditText nameInput;
    private EditText mailInput;
    private EditText messageInput;
    private TextView send;
    /**
     * SendContact.onPreExecute creates this progress dialog and its onPostExecute dismisses it;
     * keeping it as a fragment field lets both steps reach the same instance.
     */
    private ProgressDialog dialog;
    private View view;
    private TextView contactSendPB;
    private TextView contactSentSuccess;

    public ContactFragment() {
    }

    public static ContactFragment newInstance(String param1, String param2) {
        ContactFragment fragment = new ContactFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_contact, container, false);

        // ActionBar title
        try {
            // Both title calls sit in one try because getActivity() may be null, or the host may
            // not be an AppCompatActivity or may have no support action bar; any such failure is
            // only logged and the form is still built.
            getActivity().setTitle(getString(R.string.contact));
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.contact));
        } catch (Exception e) {
            Logger log = new Logger();
            log.logError(e);
        }

        // Contact messages OK / Error
        contactSentSuccess = (TextView) view.findViewById(R.id.contactSentSuccess);
        contactSendPB = (TextView) view.findViewById(R.id.contactSendPB);

        // Send Button
        send = (TextView) view.findViewById(R.id.contact_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inputs are looked up on each click and kept in fields, which
                // SendContact.onPostExecute later uses to clear them; a task only starts after a
                // click, so these fields are set by then.
                nameInput = (EditText) view.findViewById(R.id.contact_name);
                String name = nameInput.getText().toString();

                mailInput = (EditText) view.findViewById(R.id.contact_mail);
                String mail = mailInput.getText().toString();

                messageInput = (EditText) view.findViewById(R.id.contact_message);
                String message = messageInput.getText().toString();

                // Both banners are hidden first so a message from an earlier attempt does not
                // linger; only a connectivity or validation failure brings one back right away.
                contactSendPB.setVisibility(View.GONE);
                contactSentSuccess.setVisibility(View.GONE);

                // Hide softkeyboard on validate
                if (getActivity().getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                NetworkChecker web = new NetworkChecker(getContext());
                // The checks run in order and stop at the first failure: connectivity, then an
                // empty name, then a mail that is empty or fails Patterns.EMAIL_ADDRESS (for
                // example "bob@" has no domain and fails), then an empty message. A request is
                // sent only when all of them pass.
                if (!web.isConnected()) {
                    CommentPB(getActivity().getResources().getString(R.string.no_internet_message));
                } else if (name.equals("")) {
                    CommentPB(getActivity().getResources().getString(R.string.contact_send_name_empty));
                } else if (mail.equals("") || !Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
                    CommentPB(getActivity().getResources().getString(R.string.contact_send_mail_format));
                } else if (message.equals("")) {
                    CommentPB(getActivity().getResources().getString(R.string.contact_send_message_empty));
                } else {
                    // The keys name, mail and message are the field names posted to
                    // Config.SERVER_CONTACT.
                    HashMap<String, String> postData = new HashMap<String, String>();
                    postData.put("name", name); // <-- name
                    postData.put("mail", mail); // <-- mail
                    postData.put("message", message); // <-- message

                    SendContact contact = new SendContact();
                    contact.setPostData(postData);
                    contact.execute();
                }
            }
        });

        // If internet or the server is not available...
        NetworkChecker web = new NetworkChecker(getContext());
        HttpHandler http = new HttpHandler(getContext());
        // Runs once when the view is built, before any click: if the phone is offline or the ping
        // returns false, the problem banner shows the no-internet text. The form stays usable,
        // because the click handler checks connectivity again.
        if (!web.isConnected() || !http.pingServer("contact-open")) {
            CommentPB(getActivity().getResources().getString(R.string.no_internet_message));
        }

        return view;
    }

    // Messages OK / KO
    private void CommentPB(String t) {
        contactSentSuccess.setVisibility(View.GONE);
        contactSendPB.setVisibility(View.VISIBLE);
        contactSendPB.setPadding(30, 15, 30, 15);
        contactSendPB.setText(t);
    }

    /**
     * Mirror of CommentPB for the success banner: shows t there and hides the problem banner.
     */
    private void CommentSuccess(String t) {
        contactSendPB.setVisibility(View.GONE);
        contactSentSuccess.setVisibility(View.VISIBLE);
        contactSentSuccess.setPadding(30, 15, 30, 15);
        contactSentSuccess.setText(t);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; attaching to any other context throws, so
        // the fragment cannot be added there.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    // Send contact message
    private class SendContact extends AsyncTask<Void, Void, Void> {
        private HashMap<String, String> postData;
        /**
         * Written only on the background thread and read in onPostExecute, which runs after it; it
         * stays false unless the parsed reply is exactly "ok".
         */
        private boolean messageSent = false;

        public void setPostData(HashMap<String, String> postData) {
            this.postData = postData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            String title = getText(R.string.please_wait).toString();

            dialog = new ProgressDialog(getContext());
            dialog.setTitle(title);
            // Because the dialog is cancelable, the user can dismiss it, but the task keeps
            // running and its result is still shown.
            dialog.setCancelable(true);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            HttpHandler httpHandler = new HttpHandler(getContext());
            String httpData = httpHandler.SendPostData(Config.SERVER_CONTACT, postData);
            ResponseParser c = new ResponseParser();
            // Any reply whose parsed value is not "ok" counts as a failure and leads to the
            // problem banner.
            if (c.parse(httpData).equals("ok")) messageSent = true;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The isShowing check covers a dialog that the user has already cancelled.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // The user may have left the screen before the reply came: nothing is left to show it.
            if (getActivity() == null) return;
            if (messageSent) { // If message sent
                CommentSuccess(getActivity().getResources().getString(R.string.contact_send_success));
                // Remove data in textareas
                nameInput.setText("");
                mailInput.setText("");
                messageInput.setText("");
            } else { // If message not sent
                CommentPB(getActivity().getResources().getString(R.string.contact_send_problem));
            }
        }
    }

}
