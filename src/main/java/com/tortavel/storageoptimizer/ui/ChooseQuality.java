package com.tortavel.storageoptimizer.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.tortavel.storageoptimizer.MainActivity;
import com.tortavel.storageoptimizer.R;
import com.tortavel.storageoptimizer.Util;

/**
 * Bottom sheet with three quality levels for the given type. A pick sets the level, recomputes
 * MainActivity's projection and closes the sheet.
 */
public class ChooseQuality extends BottomSheetDialogFragment implements View.OnClickListener {

    public View root;
    String title = "";
    MainActivity mainActivity;
    byte type;
    /** Used by the system to rebuild the sheet, for example after a rotation. */
    public ChooseQuality() {
    }

    public ChooseQuality(MainActivity mainActivity, String title, byte type) {
        this.title = title;
        this.mainActivity = mainActivity;
        this.type = type;
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putByte("type", type);
        setArguments(arguments);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // A rebuilt sheet gets its title and type back from the arguments and the new screen.
        mainActivity = (MainActivity) requireActivity();
        title = requireArguments().getString("title");
        type = requireArguments().getByte("type");
        root = inflater.inflate(R.layout.sheet_dialog, container, false);
        ((TextView) root.findViewById(R.id.bottomtitle)).setText(title);
        root.findViewById(R.id.optimal).setOnClickListener(this);
        root.findViewById(R.id.medium).setOnClickListener(this);
        root.findViewById(R.id.high).setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        Util.Vibrated(getContext(), 15);
        switch (v.getId()) {
            case R.id.optimal:
                MainActivity.setQuality(type, "Optimal");

                break;
                case R.id.medium:
                    MainActivity.setQuality(type, "Medium");
                break;
                case R.id.high:
                    MainActivity.setQuality(type, "High");
                break;

        }
        // Runs after setQuality, so the projection uses the chosen level. Only the three buttons
        // have this listener, so one case always matched.
        mainActivity.NextSpaceStorage();
        dismiss();
    }
}
