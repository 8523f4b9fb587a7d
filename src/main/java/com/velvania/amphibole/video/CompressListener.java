/*
 * Callback contract for reporting a video export's success, failure and progress as message
 * strings.
 */
package com.velvania.amphibole.video;

public interface CompressListener {
    /**视频导出成功**/
    void onExecSuccess(String message);
    /**视频导出失败**/
    void onExecFail(String message);

    void onExecProgress(String message);
}
