package easy.facebook.downloader;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Tells the user that downloading everything needs the upgrade; its button opens InAppPurchase.
 */
public class UpgradeBottomSheet extends BottomSheetDialogFragment {

    public UpgradeBottomSheet() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.upgrade_bottom_sheet, container, false);
        view.findViewById(R.id.btnUpgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    startActivity(new Intent(getActivity(), InAppPurchase.class));
                }
                dismiss();
            }
        });
        return view;
    }
}
