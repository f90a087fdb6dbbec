/*
 * Keeps the user on a permission screen until storage write access is granted, then starts the
 * home screen and finishes. Each button press runs checkStoragePermission. If access is already
 * granted it moves on; otherwise it asks the system, and the grant callback runs the same check
 * again.
 */
package video.tools.easysubtitles;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;

import com.app.ui.BaseActivity;

public class PermissionsActivity extends BaseActivity {


    @Override
    protected int getLayoutId() {
        return R.layout.activity_permissions;
    }

    @Override
    protected void initViews() {

        findViewById(R.id.bGivePermissions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                checkStoragePermission();
            }
        });

    }


    /**
     * Below Android M this does nothing, since write access needs no runtime grant there, so the
     * button press has no effect.
     */
    private void checkStoragePermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.v("CPM_PERMISSIONS", "AccountsGet permission is granted");
            } else {

                Log.v("CPM_PERMISSIONS", "AccountsGet permission is refused");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

                // Returns without navigating. onRequestPermissionsResult re-enters this method
                // only after a grant.
                return;
            }

            Intent intent = new Intent(this, EasySubtitleActivity.class);
            startActivity(intent);
            // Finishing keeps this screen off the back stack, so back from the home screen does
            // not return here.
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v("CPM_PERMISSIONS", "Permission: " + permissions[0] + "was " + grantResults[0]);
            // A grant moves on to the home screen. A denial stays here, where the button asks
            // again.
            checkStoragePermission();
        }
    }

}
