// Stand-in for JPush's cn.jpush.android.data.JPushLocalNotification: what and when a local
// notification shows.
package cn.jpush.android.data;

public class JPushLocalNotification {
    private String title;
    private String content;
    private long notificationId;
    private long broadcastTime;

    /**
     * Ignored here, while JPush uses the id to pick a builder set with setPushNotificationBuilder.
     */
    public void setBuilderId(int builderId) {
        // 只有一种通知样式
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setNotificationId(long notificationId) {
        this.notificationId = notificationId;
    }

    public long getNotificationId() {
        return notificationId;
    }

    public void setBroadcastTime(long broadcastTime) {
        this.broadcastTime = broadcastTime;
    }

    public long getBroadcastTime() {
        return broadcastTime;
    }
}
