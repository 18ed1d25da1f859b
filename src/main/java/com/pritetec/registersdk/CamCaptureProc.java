package com.pritetec.registersdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.crashlytics.android.Crashlytics;
import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.Tag;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.android.gms.vision.face.LargestFaceFocusingProcessor;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.StringTable;

public class CamCaptureProc extends AppCompatActivity implements
        OnFaceEventListener,
        OnFaceRectListener,
        OnPhotoListener,
        OnCameraStateListener,
        OnTimeoutListener,
        OnShutterListener,
        OnPreviewListener {

    public static Handler resultHandler;
    static boolean photoTaken = false;
    private static final SparseIntArray orientationMap = new SparseIntArray();
    private final static int REQUEST_CAMERA_PERMISSION = 1;

    static {
        orientationMap.append(Surface.ROTATION_0, 90);
        orientationMap.append(Surface.ROTATION_90, 0);
        orientationMap.append(Surface.ROTATION_180, 270);
        orientationMap.append(Surface.ROTATION_270, 180);
    }

    long deadline;
    CameraSourcePreview preview;
    ProgressBar progressBar;
    TextView textView;
    Timer timer;
    ToneGenerator toneGenerator;
    TextToSpeech tts;
    String extraMessage = "";
    private GraphicOverlay overlay;
    ImageButton pictureButton = null;
    ImageButton abortButton = null;
    boolean showingFace = false;
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    boolean busy = false;
    boolean torchOn = false;
    boolean aborted = false;
    int shots = 2;
    CameraSource cameraSource = null;
    int previewLeft;
    int previewTop;
    int previewRight;
    int previewBottom;
    boolean ready = true;
    Size previewSize = null;

    @Override
    public void onFaceRectChanged(boolean isFaceFound, final Rect faceRect, Size size) {
        try {
            previewSize = size;
            if (isFaceFound) {
                previewLeft = faceRect.left;
                previewTop = faceRect.top;
                previewRight = faceRect.right;
                previewBottom = faceRect.bottom;
            } else {
                previewBottom = 0;
                previewRight = 0;
                previewTop = 0;
                previewLeft = 0;
            }
            runOnUiThread(new FaceRectUpdateTask(this, isFaceFound));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static CameraManager getCameraManager(CameraSource camera) {
        try {
            Field[] fields = CameraSource.class.getDeclaredFields();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return null;
            }
            for (Field field : fields) {
                if (field.getType() == CameraManager.class) {
                    field.setAccessible(true);
                    try {
                        return (CameraManager) field.get(camera);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static Camera getCamera(CameraSource camera) {
        try {
            Field[] fields = CameraSource.class.getDeclaredFields();
            for (Field field : fields) {
                if (field.getType() == Camera.class) {
                    field.setAccessible(true);
                    try {
                        return (Camera) field.get(camera);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    boolean closing = false;
    boolean paused = false;

    final void playBeep() {
        try {
            if (toneGenerator != null) {
                toneGenerator.startTone(ToneGenerator.TONE_DTMF_S,
                        200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onPhotoCaptured() {
        try {
            runOnUiThread(new PhotoCapturedTask(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int timeoutMillis = 20000;
    int captureMode = 2;
    long startTime = 0;
    int spare = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(R.style.MyDialog);
        setContentView(R.layout.activity_cam_capture_proc);
        Fabric.with(this, new Crashlytics());

        try {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM,
                    ToneGenerator.MAX_VOLUME);
        } catch (Exception e) {
            toneGenerator = null;
        }
        try {
            regsdk.setCaptureFlag(false);
            if (getCallingActivity() != null) {
                if (!getCallingActivity().getPackageName().equals("")) {
                    resultHandler = null;
                    finish();
                    return;
                }
            }
            final Intent intent = getIntent();
            try {
                extraMessage = intent.getStringExtra(StringTable.decode(""));
            } catch (Exception e) {
                extraMessage = null;
            }
            try {
                captureMode = intent.getIntExtra(StringTable.decode(""), 2);
            } catch (Exception e) {
                captureMode = 2;
            }
            try {
                timeoutMillis = intent.getIntExtra(StringTable.decode(""), 20000);
            } catch (Exception e) {
                timeoutMillis = 20000;
            }

            // looks for a supported USB device
            boolean usbFound = false;
            try {
                final UsbManager manager = (UsbManager) this
                        .getSystemService(StringTable.decode(""));
                if (manager != null && manager.getDeviceList() != null) {
                    for (UsbDevice device : manager.getDeviceList().values()) {
                        int productId = device.getProductId();
                        int vendorId = device.getVendorId();
                        if (vendorId == 3018
                                && (productId == 33318
                                || productId == 33312
                                || productId == 33317)) {
                            usbFound = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!usbFound) {
                if (resultHandler != null) {
                    Message msg = new Message();
                    msg.what = 7;
                    msg.obj = "";
                    resultHandler.sendMessage(msg);
                    finish();
                    return;
                } else {
                    try {
                        Intent intent1 = new Intent();
                        intent1.putExtra(
                                StringTable.decode(""),
                                StringTable.decode(""));
                        if (getParent() == null) {
                            setResult(Activity.RESULT_OK, intent1);
                        } else {
                            getParent().setResult(Activity.RESULT_OK,
                                    intent1);
                        }
                        finish();
                        System.gc();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(e.getMessage());
                    }

                }
            }

            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.dimAmount = 0.3F;
            params.x = 0;
            params.y = 0;
            params.setTitle("");
            getWindow().setAttributes(params);
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext());
            facing = prefs.getInt(
                    StringTable.decode(""),
                    Camera.CameraInfo.CAMERA_FACING_BACK);
            Random rnd = new Random();

            if (captureMode == 1) {
                switch (rnd.nextInt(6) + 1) {
                    case 1:
                        shots = 2;
                        break;
                    case 2:
                        shots = 4;
                        break;
                    case 3:
                        shots = 1;
                        break;
                    case 4:
                        shots = 7;
                        break;
                    case 5:
                        shots = 5;
                        break;
                    default:
                        shots = 2;
                        break;
                }
            } else shots = rnd.nextInt(10) + 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        pictureButton = findViewById(R.id.btnPicture);
        preview = findViewById(R.id.texture);
        overlay = findViewById(R.id.dwgOverlay);

        final ImageButton flashButton = this
                .findViewById(R.id.btnflash);
        ImageButton flipBtn = this.findViewById(R.id.btnFlip);
        abortButton = this.findViewById(R.id.btnAbort);
        CustomView faceOverlay = findViewById(R.id.faceOverlay);
        progressBar = this.findViewById(R.id.progressBar);
        textView = this.findViewById(R.id.textView);
        faceOverlay.setZOrderOnTop(true);
        faceOverlay.getHolder().setFormat(PixelFormat.TRANSPARENT);
        pictureButton.setEnabled(false);
        pictureButton.setImageResource(R.drawable.snap_dis);
        photoTaken = false;
        startTime = System.currentTimeMillis();
        try {
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(StringTable.decode(""), true)) {
                tts = new TextToSpeech(this, new TtsInitListener(this));
            } else {
                tts = null;
            }
        } catch (Exception e) {
            tts = null;
            e.printStackTrace();
        }

        if (ActivityCompat.checkSelfPermission(this, StringTable.decode("")) == PackageManager.PERMISSION_GRANTED) {
            initCamera();
            textView.setText(R.string.face_focus);
        } else requestCameraPermission();

        // handles picture btn click event
        pictureButton.setOnClickListener(new PictureClickListener(this));

        // handles flip btn click event
        flipBtn.setOnClickListener(new FlipClickListener(this));

        // handles flash btn click event
        flashButton.setOnClickListener(new FlashClickListener(this, flashButton));

        // handles abort btn click event
        abortButton.setOnClickListener(new AbortClickListener(this));
    }

    @Override
    public void onFaceShow() {
        try {
            runOnUiThread(new ShowFaceTask(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onFaceHide() {
        try {
            runOnUiThread(new HideFaceTask(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPreviewShow() {
        try {
            runOnUiThread(new ShowPreviewTask(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPreviewHide() {
        try {
            runOnUiThread(new HidePreviewTask(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReset() {
        try {
            runOnUiThread(new ResetTask(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startCountdown() {
        try {
            timer = new Timer();
            deadline = System.currentTimeMillis() + timeoutMillis + 1000;
            TimerTask timerTask = new CountdownTimerTask(this);
            timer.schedule(timerTask, 0, 1000);
        } catch (Exception e) {
            e.getMessage();
        }

    }

    final void initCamera() {
        try {

            boolean facingFrontNotFound = false;

            if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                int frontCamera = findFrontCamera();
                if (frontCamera == -1) {
                    facingFrontNotFound = true;
                }
            }

            if (facingFrontNotFound) {
                facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            }

            Context context = getApplicationContext();
            final FaceDetector detector = createFaceDetector(context);
            if (detector != null) {
                if (!detector.isOperational()) {
                    if (resultHandler != null) {
                        Message msg = new Message();
                        msg.what = 7;
                        msg.obj = "";
                        resultHandler.sendMessage(msg);
                    } else {
                        try {
                            Intent intent = new Intent();
                            intent.putExtra(
                                    StringTable.decode(""),
                                    StringTable.decode(""));
                            if (getParent() == null) {
                                setResult(Activity.RESULT_OK, intent);
                            } else {
                                getParent().setResult(Activity.RESULT_OK,
                                        intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast(e.getMessage());
                        }

                    }
                    finish();
                    return;
                }
                cameraSource = new CameraSource.Builder(context, detector)
                        .setFacing(facing).setRequestedPreviewSize(640, 480)
                        .setRequestedFps(60.0f).setAutoFocusEnabled(true)
                        .build();
                deadline = 0;
                startCountdown();
            } else {
                if (resultHandler != null) {
                    Message msg = new Message();
                    msg.what = 7;
                    msg.obj = "";
                    resultHandler.sendMessage(msg);
                } else {
                    try {
                        Intent intent = new Intent();
                        intent.putExtra(
                                StringTable.decode(""),
                                StringTable.decode(""));
                        if (getParent() == null) {
                            setResult(Activity.RESULT_OK, intent);
                        } else {
                            getParent().setResult(Activity.RESULT_OK,
                                    intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(e.getMessage());
                    }

                }
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast(e.getMessage());
        }
    }


    final int findFrontCamera() {
        try {
            int cameraId;
            int numberOfCameras = Camera.getNumberOfCameras();
            for (cameraId = 0; cameraId < numberOfCameras; cameraId++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraId, info);
                if (Camera.CameraInfo.CAMERA_FACING_FRONT == info.facing) {
                    return cameraId;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    private FaceDetector createFaceDetector(final Context context) {
        try {
            boolean frontFacing = facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            FaceDetector detector = new FaceDetector.Builder(context)
                    .setLandmarkType(FaceDetector.NO_LANDMARKS)
                    .setClassificationType(FaceDetector.ALL_CLASSIFICATIONS).setTrackingEnabled(true).setMode(FaceDetector.ACCURATE_MODE)
                    .setProminentFaceOnly(frontFacing).setMinFaceSize(
                            frontFacing ? 0.35F
                                    : 0.25F).build();

            FaceProcessorTracker tracker = new FaceProcessorTracker(this,
                    this, this, this, this, this, this, overlay, this
            );
            detector.setProcessor(new LargestFaceFocusingProcessor.Builder(detector, tracker).build());
            if (!detector.isOperational()) {
                showToast(StringTable.decode(""));
                IntentFilter stickyFilter = new IntentFilter(StringTable.decode(""));
                boolean stickyPresent = registerReceiver(null, stickyFilter) != null;
                if (stickyPresent) {
                    showToast(StringTable.decode(""));
                }
            }
            return detector;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onStart() {
        try {
            if (getIntent().getAction() != null && getIntent().getAction().contains(StringTable.decode(""))) {
                regsdk.setActionFlag(true);
            } else {
                regsdk.setActionFlag(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    private Rect mapRect(Rect imageRect, Rect boundingRect,
                         Size previewRatio) {
        double hRatio = (double) boundingRect.left
                / (double) previewRatio.getWidth();
        double vRatio = (double) boundingRect.top
                / (double) previewRatio.getHeight();
        double hRatio2 = (double) boundingRect.right
                / (double) previewRatio.getWidth();
        double vRatio2 = (double) boundingRect.bottom
                / (double) previewRatio.getHeight();

        double left = imageRect.left + hRatio * (imageRect.width() - 1);
        double top = imageRect.top + vRatio * (imageRect.height() - 1);
        double right = imageRect.left + hRatio2 * (imageRect.width() - 1);
        double bottom = imageRect.top + vRatio2
                * (imageRect.height() - 1);

        left = Math.max(left, imageRect.left);
        right = Math.max(right, imageRect.left);
        top = Math.max(top, imageRect.top);
        bottom = Math.max(bottom, imageRect.top);

        left = Math.min(left, imageRect.right);
        right = Math.min(right, imageRect.right);
        top = Math.min(top, imageRect.bottom);
        bottom = Math.min(bottom, imageRect.bottom);

        return new Rect((int) left, (int) top, (int) right, (int) bottom);
    }

    @Override
    protected void onDestroy() {

        try {
            runOnUiThread(new ReleaseTask(this));
            if (tts != null) {
                tts.stop();
                tts.shutdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            runOnUiThread(new ResumeTask(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int findBackCamera() {
        try {
            int cameraId;
            int numberOfCameras = Camera.getNumberOfCameras();
            for (cameraId = 0; cameraId < numberOfCameras; cameraId++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraId, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    return cameraId;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    private static int readExifRotation(InputStream is) {
        int orientationCode = ExifInterface.ORIENTATION_NORMAL;
        try {
            Metadata metadata = ImageMetadataReader.readMetadata(is);
            for (Directory dir : metadata.getDirectories()) {
                for (Tag tag : dir.getTags()) {
                    if (tag.getTagName().equals(StringTable.decode(""))
                            && tag.getDescription().contains(StringTable.decode(""))) {
                        orientationCode = ExifInterface.ORIENTATION_ROTATE_90;
                    } else if (tag.getTagName().equals(StringTable.decode(""))
                            && tag.getDescription().contains(StringTable.decode(""))) {
                        orientationCode = ExifInterface.ORIENTATION_ROTATE_270;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orientationCode;
    }


    @Override
    protected void onPause() {
        super.onPause();
        try {
            runOnUiThread(new PauseTask(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    final void openCamera() {
        try {
            int rc = GoogleApiAvailability.getInstance()
                    .isGooglePlayServicesAvailable(getApplicationContext());
            if (rc != ConnectionResult.SUCCESS) {
                GoogleApiAvailability
                        .getInstance()
                        .getErrorDialog(this, rc,
                                9001).show();
            }
            if (cameraSource != null) {
                try {
                    preview.start(cameraSource, overlay);
                } catch (IOException e) {
                    showToast(StringTable.decode(""));
                    try {
                        cameraSource.release();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    cameraSource = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            if (requestCode != REQUEST_CAMERA_PERMISSION) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
            }
            if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showToast(StringTable.decode(""));
                return;
            }
            if (ActivityCompat.checkSelfPermission(this, StringTable.decode("")) == PackageManager.PERMISSION_GRANTED) {
                initCamera();
                textView.setText(R.string.face_focus);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestCameraPermission() {
        try {
            ActivityCompat.requestPermissions(this, new String[]{StringTable.decode("")}, REQUEST_CAMERA_PERMISSION);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showToast(String message) {
        try {
            Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
            if (!isFinishing()) toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
