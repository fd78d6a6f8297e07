/*
 * On open, a DiagnosisTask gathers available system memory, the app's private heap, cumulative CPU
 * tick counts from /proc, and ping output for four hosts. It shows a readable report in a
 * scrolling view and builds a compact summary in diagnosisResult. The user enters a contact,
 * optional problem text and ticks checkboxes whose codes are kept in selectedDescriptions.
 * submitForm validates these, joins the codes, attaches the summary and hands the result to
 * submitDiagnosis to post. pingHost writes the shared noNetwork and pingFailed flags on the
 * background thread, and onPostExecute reads them to choose a toast.
 */
package com.cn.melritia.activity;

import android.app.ActivityManager;
import android.app.Service;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.cn.display.Logger;
import com.cn.melritia.custom.YActivity;
import com.cn.melritia.entity.AppSubmitPb;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Result;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.nineshowslibrary.util.StringUtils;
import com.ymts.wwzb.R;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络诊断类
 */

public class NetworkDiagnosisActivity extends YActivity {
    /**
     * Tag passed to Logger for the CPU reading errors.
     */
    private static String TAG = NetworkDiagnosisActivity.class.getSimpleName();

    /**
     * Assigned in onCreate before the task starts; both memory getters call through it.
     */
    private ActivityManager activityManager = null;

    private TextView resultView ;
    private EditText contactInput;
    private EditText problemInput;
    private Button commitButton;
    /**
     * Reset in onPreExecute, set by pingHost during doInBackground, read in onPostExecute.
     */
    private boolean noNetwork = false;
    private boolean pingFailed = false;
    //保存选中的问题描述
    private HashMap<String, String> selectedDescriptions = new HashMap<String, String>();
    /**
     * Created in onCreate, cleared in onPreExecute, filled by doInBackground and sent unchanged by
     * submitForm.
     */
    private StringBuilder diagnosisResult;
    /**
     * Each code is used as both key and value in selectedDescriptions, and the keys are what get
     * submitted.
     */
    private String optionCode1 = "1";
    private String optionCode2 = "2";
    private String optionCode3 = "3";
    private String optionCode4 = "4";


    /**
     * ping某台服务器
     */
    private String pingHost(int count, String host) {
        // Runs the system ping and collects each stdout line followed by "\n". Any exception adds
        // a marker line with the message and marks the call as failed. pingFailed is overwritten
        // on every call, so after the task's four calls it holds the last call's outcome.
        // noNetwork, once set, stays true until onPreExecute resets it.
        boolean flag = false;
        // For count 3 and host h this builds "ping -c 3 h". Only stdout is read, so output written
        // only to stderr leaves the result empty and sets noNetwork.
        String str = "ping -c " + count + " " + host;
        StringBuilder result = new StringBuilder();
        Process p;
        try {
            p = Runtime.getRuntime().exec(str);
            BufferedReader buf = new BufferedReader(new InputStreamReader(p.getInputStream()), 8192);
            String tmp = "";
            //读取命令执行内容
            while ((tmp = buf.readLine()) != null) {
                result.append(tmp).append("\n");
            }
            //释放资源
            buf.close();
            p.destroy();
            buf.close();
            p.destroy();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            result.append("NetworkPing App Exception:\n");
            result.append(ioe.getMessage());
            flag = true;
        } catch (Exception e) {
            result.append("NetworkPing App Exception:\n");
            result.append(e.getMessage());
            flag = true;
        }
        if (StringUtils.isEmpty(result.toString())) {
            noNetwork = true;
        }
        pingFailed = flag;
        return result.toString();
    }

    /**
     * 格式化内存大小
     */
    private String formatSize(long size) {
        // Turns a byte count into a short unit string such as "1.5 GB", formatted for this
        // context's locale.
        return Formatter.formatFileSize(NetworkDiagnosisActivity.this, size);


    }


    /**
     * Hides progress on both outcomes. Status 0 shows a success toast and leaves the screen open.
     * Another status shows the server's decr text. An unparsable reply shows the failure toast.
     */
    private void submitDiagnosis(AppSubmitPb appSubmitPb) {
        showProgress(true);
        String uid = UserInfoPrefs.getInstance(this).getString("uid");
        String sessionId = MemberPrefs.getInstance(this).getSessionId();
        ApiClient.getInstance(this).submitAppInfo(uid, sessionId, appSubmitPb, new ResponseCallback() {
            @Override
            public void onSuccess(Object... responseInfo) {
                try {
                    showProgress(false);
                    Result result = (Result) JsonUtil.parseJSonObject(Result.class, (String) responseInfo[0]);
                    if (result != null) {
                        if (result.status == 0) {
                            showToastByResId(R.string.networkDiagnose_submit_succeed);

                        } else {
                            showToast(result.decr);
                        }
                    } else {
                        showToastByResId(R.string.networkDiagnose_submit_fail);
                    }
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }

            @Override
            public void onFailure() {
                showProgress(false);
            }
        });
    }

    /**
     * 获取系统可用内存大小
     */
    private String getSysMemory() {
        // availMem is in bytes, so it can go straight to formatSize.
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(outInfo);
        long availMem = outInfo.availMem;
        return formatSize(availMem);
    }

    /**
     * 获取App占用的内存大小
     */
    private String getAppMemory() {
        // Queries memory info for this process's own pid only.
        int pid = android.os.Process.myPid();
        int pids[] = new int[1];
        pids[0] = pid;
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(pids);
        // dalvikPrivateDirty is in kB; the long multiply turns e.g. 2048 into 2097152 bytes
        // without int overflow.
        long availMem = memoryInfo[0].dalvikPrivateDirty * 1024L;
        return formatSize(availMem);
    }

    /**
     * 获取中央处理器信息
     */
    private long getTotalCpuTime() {
        // Reads only the first line of /proc/stat, the aggregate "cpu" line. It starts with "cpu"
        // followed by two spaces, so splitting on one space leaves an empty token at index 1, and
        // the counters begin at index 2.
        String[] cpuInfos = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream("/proc/stat")), 1000);
            String load = reader.readLine();
            reader.close();
            cpuInfos = load.split(" ");
        } catch (IOException e) {
            // A read failure yields 0 rather than an error.
            Logger.error(TAG, "IOException", e.getMessage());
            return 0;
        }
        long totalCpu = 0;
        try {
            // Sums the user, nice, system, idle, iowait, irq and softirq fields. These are
            // cumulative ticks since boot, not a rate.
            totalCpu = Long.parseLong(cpuInfos[2])
                    + Long.parseLong(cpuInfos[3]) + Long.parseLong(cpuInfos[4])
                    + Long.parseLong(cpuInfos[6]) + Long.parseLong(cpuInfos[5])
                    + Long.parseLong(cpuInfos[7]) + Long.parseLong(cpuInfos[8]);
        } catch (ArrayIndexOutOfBoundsException e) {
            // A line with fewer fields leaves totalCpu at 0.
            Logger.error(TAG, "ArrayIndexOutOfBoundsException", e.getMessage());
        }
        return totalCpu;

    }

    /**
     * 获取当前App的CPU使用时间
     */
    private long getAppCpuTime() {
        // Reads this process's /proc/<pid>/stat. With zero-based indexes after the split, fields
        // 13 to 16 are the user and system ticks of the process and of its waited-for children.
        String[] cpuInfos = null;
        BufferedReader reader = null;
        try {
            int pid = android.os.Process.myPid();
            reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream("/proc/" + pid + "/stat")), 1000);
            String load = reader.readLine();
            reader.close();
            cpuInfos = load.split(" ");
        } catch (IOException e) {

            Logger.error(TAG, "IOException", e.getMessage());
            return 0;
        }
        long appCpuTime = 0;
        try {
            // The sum is cumulative clock ticks for the process, and stays 0 if the line is too
            // short.
            appCpuTime = Long.parseLong(cpuInfos[13])
                    + Long.parseLong(cpuInfos[14]) + Long.parseLong(cpuInfos[15])
                    + Long.parseLong(cpuInfos[16]);

        } catch (ArrayIndexOutOfBoundsException e) {
            Logger.error(TAG, "ArrayIndexOutOfBoundsException", e.getMessage());

        }
        return appCpuTime;

    }


    /**
     * Checks run in order: a contact is required, otherwise the field gets an error and focus.
     * Then at least one description code must be selected, otherwise a toast is shown and nothing
     * is sent. Only then is the payload built and posted.
     */
    private void submitForm() {
        // Reset errors.
        contactInput.setError(null);

        // Store values at the time of the submit attempt.
        String contact = contactInput.getText().toString();


        boolean cancel = false;
        View focusView = null;

        // Check for a valid contact.
        if (TextUtils.isEmpty(contact)) {
            contactInput.setError(getString(R.string.networkDiagnose_inputContact_hint));
            focusView = contactInput;
            cancel = true;
        }

        if (cancel) {

            focusView.requestFocus();
        } else {
            if (selectedDescriptions.size() == 0) {
                showToastByResId(R.string.networkDiagnose_selectDescription_hint);
                return;
            }
            AppSubmitPb appSubmitPb = new AppSubmitPb();
            appSubmitPb.setContact(contact);
            appSubmitPb.setContent(problemInput.getText().toString());
            StringBuilder stringBuilder = new StringBuilder();
            for (Map.Entry<String, String> entry : selectedDescriptions.entrySet()) {

                stringBuilder.append(entry.getKey()).append(",");
            }
            // Drops the trailing comma, e.g. codes "1" and "3" give "1,3". The order follows
            // HashMap iteration, not tick order. The size check above guarantees there is a comma
            // to drop.
            appSubmitPb.setDescription(stringBuilder.substring(0, stringBuilder.length() - 1));
            // Sends whatever the task has written to the summary so far.
            appSubmitPb.setDiagnosisResult(diagnosisResult.toString());
            Logger.log(appSubmitPb.toString());
            submitDiagnosis(appSubmitPb);
        }
    }

    @Override
    protected void bindBackButton() {
        super.bindBackButton();
        resultView = (TextView)findViewById(R.id.network_diagnosis_message);
        contactInput = (EditText) findViewById(R.id.network_diagnosis_contact);
        problemInput = (EditText) findViewById(R.id.network_diagnosis_problem);
        commitButton = (Button) findViewById(R.id.network_diagnosis_commit);
        resultView.setMovementMethod(new ScrollingMovementMethod());
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });

        // Code 1 is in the map from the start, so it counts as selected before any box is touched.
        selectedDescriptions.put(optionCode1, optionCode1);
        CheckBox radioBtn1 = (CheckBox) findViewById(R.id.network_diagnosis_radioBtn1);
        CheckBox radioBtn2 = (CheckBox) findViewById(R.id.network_diagnosis_radioBtn2);
        CheckBox radioBtn3 = (CheckBox) findViewById(R.id.network_diagnosis_radioBtn3);
        CheckBox radioBtn4 = (CheckBox) findViewById(R.id.network_diagnosis_radioBtn4);
        // Each listener adds its code when ticked and removes it when cleared; a repeated put only
        // replaces the same entry.
        radioBtn1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedDescriptions.put(optionCode1, optionCode1);

                } else {
                    selectedDescriptions.remove(optionCode1);
                }
            }
        });
        radioBtn2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedDescriptions.put(optionCode2, optionCode2);

                } else {
                    selectedDescriptions.remove(optionCode2);
                }
            }
        });
        radioBtn3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedDescriptions.put(optionCode3, optionCode3);
                } else {
                    selectedDescriptions.remove(optionCode3);
                }
            }
        });
        radioBtn4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedDescriptions.put(optionCode4, optionCode4);
                } else {
                    selectedDescriptions.remove(optionCode4);
                }
            }
        });

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_diagnosis);
        registerActivity();
        bindBackButton();
        initProgressView();
        setTitleText(getString(R.string.activity_title_networkDiagnose));
        // Both diagnosisResult and activityManager must exist before execute, since onPreExecute
        // clears the builder and doInBackground reads memory through the manager.
        diagnosisResult = new StringBuilder();
        activityManager = (ActivityManager) getSystemService(Service.ACTIVITY_SERVICE);
        new DiagnosisTask().execute();


    }

    /**
     * A non-static inner class, so it reads and writes the activity's fields and views directly.
     */
    public class DiagnosisTask extends AsyncTask<Void, Void, String> {
        /**
         * Holds the human-readable report that onPostExecute shows; it is cleared at the start of
         * each run.
         */
        StringBuilder report = new StringBuilder();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The flags are cleared so a run reflects only its own pings.
            showProgress(true);
            noNetwork = false;
            pingFailed = false;
            report.delete(0, report.length());
            diagnosisResult.delete(0, diagnosisResult.length());
        }

        @Override
        protected String doInBackground(Void... params) {

            // Memory first, then CPU, then four blocking pings of three packets each, all off the
            // main thread.
            java.lang.String sysMemory = getSysMemory();
            java.lang.String appMemory = getAppMemory();


            long sysCpuTime = getTotalCpuTime();
            long appCpuTime = getAppCpuTime();

            report.append("System Available Memory Size：");
            report.append(sysMemory);
            report.append("\n");
            report.append("App Occupy Memory Size：");
            report.append(appMemory);
            report.append("\n\n");
            report.append("CPU总使用率：");
            report.append(sysCpuTime);
            report.append("\n");
            report.append("当前进程的CPU使用率：");
            report.append(appCpuTime);
            report.append("\n\n");


            // The summary uses full-width semicolons between fields and one line per group, a
            // compact form for submission.
            diagnosisResult.append("sysMemoryS：");
            diagnosisResult.append(sysMemory);
            diagnosisResult.append("；");
            diagnosisResult.append("appMemoryS：");
            diagnosisResult.append(appMemory);
            diagnosisResult.append("；");
            diagnosisResult.append("sysCpu：");
            diagnosisResult.append(sysCpuTime);
            diagnosisResult.append("；");
            diagnosisResult.append("appCpu：");
            diagnosisResult.append(appCpuTime);
            diagnosisResult.append("\n");
            // 连通性
            report.append("——ping api服务器结果——");
            report.append("\n");
            // The count must stay 3, because the summary extraction below searches for the text "3
            // packets".
            String apiPingResult = pingHost(3, "www.liveapp.example");


            report.append(apiPingResult);
            report.append("\n\n");
            report.append("——ping chat服务器结果——");
            report.append("\n");
            String chatPingResult = pingHost(3, "imcore.liveapp.example");

            report.append(chatPingResult);
            report.append("\n\n");
            report.append("——ping 流媒体服务器结果——");
            report.append("\n");

            String mediaPingResult = pingHost(3, "pull.liveapp.example");
            report.append(mediaPingResult);
            report.append("\n\n");
            report.append("——ping 百度服务器结果——");
            report.append("\n");

            String baiduPingResult = pingHost(3, "www.baidu.com");
            report.append(baiduPingResult);
            report.append("\n\n");

            diagnosisResult.append("ping api结果：");
            // Copies from "3 packets" through the word "loss": endIndex + 4 keeps "loss" and drops
            // the comma. For example, "3 packets transmitted, 3 received, 0% packet loss, time
            // 2003ms" gives "3 packets transmitted, 3 received, 0% packet loss". If either marker
            // is absent, only the label and separator are written.
            if (apiPingResult.contains("3 packets") && apiPingResult.contains("loss,")) {
                int startIndex = apiPingResult.indexOf("3 packets");
                int endIndex = apiPingResult.indexOf("loss,");
                diagnosisResult.append(apiPingResult.substring(startIndex, endIndex + 4));
            }
            diagnosisResult.append("；");
            diagnosisResult.append("\n");
            diagnosisResult.append("ping chat结果：");
            if (chatPingResult.contains("3 packets") && chatPingResult.contains("loss,")) {
                int startIndex = chatPingResult.indexOf("3 packets");
                int endIndex = chatPingResult.indexOf("loss,");
                diagnosisResult.append(chatPingResult.substring(startIndex, endIndex + 4));
            }
            diagnosisResult.append("；");
            diagnosisResult.append("\n");
            diagnosisResult.append("ping 流媒体结果：");

            if (mediaPingResult.contains("3 packets") && mediaPingResult.contains("loss,")) {
                int startIndex = mediaPingResult.indexOf("3 packets");
                int endIndex = mediaPingResult.indexOf("loss,");
                diagnosisResult.append(mediaPingResult.substring(startIndex, endIndex + 4));
            }
            diagnosisResult.append("；");
            diagnosisResult.append("\n");
            diagnosisResult.append("ping 百度结果：");

            // The last entry gets no trailing separator.
            if (baiduPingResult.contains("3 packets") && baiduPingResult.contains("loss,")) {
                int startIndex = baiduPingResult.indexOf("3 packets");
                int endIndex = baiduPingResult.indexOf("loss,");
                diagnosisResult.append(baiduPingResult.substring(startIndex, endIndex + 4));
            }

            return report.toString();

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            showProgress(false);
            resultView.setText(result);
            // The commit button is restyled and enabled only here, after the summary has been
            // fully built.
            commitButton.setBackgroundResource(R.drawable.selector_circularbead_orange_bg_r5);
            commitButton.setEnabled(true);
            // The no-network toast takes precedence; pingFailed is only checked when output was
            // received.
            if (noNetwork) {
                showToastByResId(R.string.toast_noNetwork);
            } else if (pingFailed) {
                showToastByResId(R.string.toast_netWorkNotGood);
            }

        }
    }
}
