/*
 * Cancelable, translucent dialog that shows a reading-place message and offers two choices. Each
 * choice is reported to a ReadingPlaceListener before the dialog closes. The constructor sets the
 * layout, fills in the message text, and registers the dialog itself as the click handler for both
 * buttons.
 */
package ru.talsalor.component.reader.engine.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ru.talsalor.R;

public class UpdateReadingPlaceWindow extends Dialog implements android.view.View.OnClickListener {

    private Button updateBtn;
    private Button resumeBtn;

    TextView readindPlaceName;
    ReadingPlaceListener readingPlaceListener;


    public UpdateReadingPlaceWindow(
            Context context,
            String message,
            ReadingPlaceListener readingPlaceListener) {
        super(context, R.style.Theme_Dialog_Translucent);
        this.setCancelable(true);
        setContentView(R.layout.window_update_reading_place);
        this.readingPlaceListener = readingPlaceListener;

        // Views are looked up only after setContentView, because findViewById searches the
        // dialog's content.
        readindPlaceName = (TextView) findViewById(R.id.readind_place_name);
        updateBtn = findViewById(R.id.update_reading_place_button);
        resumeBtn = findViewById(R.id.resume_current_button);

        updateBtn.setOnClickListener(this);
        resumeBtn.setOnClickListener(this);
        readindPlaceName.setText(message);
    }

    /**
     * Any tap dismisses the dialog. With no listener it just closes. Otherwise the clicked view is
     * matched by reference: the update button calls onUpdateReadingPlace and the resume button
     * calls onResumeCurrent.
     */
    @Override
    public void onClick(View v) {
        if(readingPlaceListener == null) {
            dismiss();
            return;
        }
        if(v == updateBtn){
            readingPlaceListener.onUpdateReadingPlace();
        }
        if(v == resumeBtn){
            readingPlaceListener.onResumeCurrent();
        }
        dismiss();
    }


    /**
     * At most one of these is called per tap, and only when a listener was given.
     */
    public interface ReadingPlaceListener{

        void onUpdateReadingPlace();
        void onResumeCurrent();

    }
}
