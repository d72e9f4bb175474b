/*
 * Gson model of a push payload, with each field bound to its JSON key through SerializedName. The
 * outer bean carries action, time and flag fields plus a NotifyArgBean. NotifyArgBean holds what
 * SparkPush turns into a notification: id, texts, flags and four optional style beans, of which
 * SparkPush applies only the first one present. SparkPush serializes a NotifyArgBean to a string
 * for the alarm intent and parses it back when the alarm fires.
 */
package com.beldelin.spark;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SparkPushBean implements Serializable {
    /**
     * The JSON key "moments_action" differs from the Java field name.
     */
    @SerializedName("moments_action")
    private String momentsAction;
    @SerializedName("dateTime")
    private String dateTime;
    @SerializedName("disturb")
    private String disturb;
    /**
     * Stored as an int rather than a boolean, so any integer in the JSON is kept as it is.
     */
    @SerializedName("isForce")
    private int isForce;
    /**
     * A missing key leaves the int default of 0.
     */
    @SerializedName("hideParam")
    private int hideParam;
    /**
     * Nested object deserialized into NotifyArgBean; null when the key is absent.
     */
    @SerializedName("notifyArg")
    private NotifyArgBean notifyArg;

    public String getMomentsAction() {
        return momentsAction;
    }

    public void setMomentsAction(String momentsAction) {
        this.momentsAction = momentsAction;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getDisturb() {
        return disturb;
    }

    public void setDisturb(String disturb) {
        this.disturb = disturb;
    }


    public int getIsForce() {
        return isForce;
    }

    public void setIsForce(int isForce) {
        this.isForce = isForce;
    }

    public int getHideParam() {
        return hideParam;
    }

    public void setHideParam(int hideParam) {
        this.hideParam = hideParam;
    }

    public NotifyArgBean getNotifyArg() {
        return notifyArg;
    }

    public void setNotifyArg(NotifyArgBean notifyArg) {
        this.notifyArg = notifyArg;
    }


    /**
     * Missing JSON keys leave primitive defaults (notificationId 0, ongoing and fullScreen false)
     * and null for strings and style objects.
     */
    public class NotifyArgBean {
        /**
         * Handed to NotificationBuilderListener alongside the built notification.
         */
        @SerializedName("notificationId")
        private int notificationId;
        @SerializedName("title")
        private String title;
        /**
         * Also reused as the bigText fallback and as the text of the custom layout.
         */
        @SerializedName("content")
        private String content;
        @SerializedName("ongoing")
        private boolean ongoing;
        /**
         * Applied as sub text only when non-empty.
         */
        @SerializedName("subText")
        private String subText;
        @SerializedName("fullScreen")
        private boolean fullScreen;
        /**
         * SparkPush checks these in order: bigPictureStyle, customStyle, bigTextStyle, then
         * inBoxStyle. A later style is ignored when an earlier one is non-null.
         */
        @SerializedName("bigPictureStyle")
        private BigPictureStyleBean bigPictureStyle;
        @SerializedName("bigTextStyle")
        private BigTextStyleBean bigTextStyle;
        @SerializedName("inBoxStyle")
        private InBoxStyleBean inBoxStyle;
        @SerializedName("customStyle")
        private CustomStyleBean customStyle;

        public int getNotificationId() {
            return notificationId;
        }

        public void setNotificationId(int notificationId) {
            this.notificationId = notificationId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public boolean isOngoing() {
            return ongoing;
        }

        public void setOngoing(boolean ongoing) {
            this.ongoing = ongoing;
        }

        public String getSubText() {
            return subText;
        }

        public void setSubText(String subText) {
            this.subText = subText;
        }

        public boolean isFullScreen() {
            return fullScreen;
        }

        public void setFullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
        }

        public BigPictureStyleBean getBigPictureStyle() {
            return bigPictureStyle;
        }

        public void setBigPictureStyle(BigPictureStyleBean bigPictureStyle) {
            this.bigPictureStyle = bigPictureStyle;
        }

        public BigTextStyleBean getBigTextStyle() {
            return bigTextStyle;
        }

        public void setBigTextStyle(BigTextStyleBean bigTextStyle) {
            this.bigTextStyle = bigTextStyle;
        }

        public InBoxStyleBean getInBoxStyle() {
            return inBoxStyle;
        }

        public void setInBoxStyle(InBoxStyleBean inBoxStyle) {
            this.inBoxStyle = inBoxStyle;
        }

        public CustomStyleBean getCustomStyle() {
            return customStyle;
        }

        public void setCustomStyle(CustomStyleBean customStyle) {
            this.customStyle = customStyle;
        }

        /**
         * Image-based custom layout: url names the bitmap to fetch, and iconMargin chooses where
         * it goes.
         */
        public class CustomStyleBean {
            @SerializedName("url")
            private String url;
            /**
             * A value of zero or less means large icon, 1 means left image, and 2 means right
             * image in the custom layout.
             */
            @SerializedName("iconMargin")
            private int iconMargin;

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public int getIconMargin() {
                return iconMargin;
            }

            public void setIconMargin(int iconMargin) {
                this.iconMargin = iconMargin;
            }
        }

        /**
         * Expanded inbox view. lines must be present, and only its first five entries are shown.
         */
        public class InBoxStyleBean {
            @SerializedName("bigContentTitle")
            private String bigContentTitle;
            @SerializedName("summaryText")
            private String summaryText;
            @SerializedName("lines")
            private List<String> lines;

            public String getSummaryText() {
                return summaryText;
            }

            public void setSummaryText(String summaryText) {
                this.summaryText = summaryText;
            }

            public String getBigContentTitle() {
                return bigContentTitle;
            }

            public void setBigContentTitle(String bigContentTitle) {
                this.bigContentTitle = bigContentTitle;
            }

            public List<String> getLines() {
                return lines;
            }

            public void setLines(List<String> lines) {
                this.lines = lines;
            }
        }

        /**
         * Expanded text view. When bigText is null or empty, SparkPush uses content instead.
         */
        public class BigTextStyleBean {
            @SerializedName("bigContentTitle")
            private String bigContentTitle;
            @SerializedName("summaryText")
            private String summaryText;
            @SerializedName("bigText")
            private String bigText;

            public String getSummaryText() {
                return summaryText;
            }

            public void setSummaryText(String summaryText) {
                this.summaryText = summaryText;
            }

            public String getBigContentTitle() {
                return bigContentTitle;
            }

            public void setBigContentTitle(String bigContentTitle) {
                this.bigContentTitle = bigContentTitle;
            }

            public String getBigText() {
                return bigText;
            }

            public void setBigText(String bigText) {
                this.bigText = bigText;
            }
        }

        /**
         * Expanded picture view. url is downloaded before the notification is built, and the title
         * and summary are applied only when non-empty.
         */
        public class BigPictureStyleBean {
            @SerializedName("bigContentTitle")
            private String bigContentTitle;
            @SerializedName("summaryText")
            private String summaryText;
            @SerializedName("url")
            private String url;

            public String getBigContentTitle() {
                return bigContentTitle;
            }

            public void setBigContentTitle(String bigContentTitle) {
                this.bigContentTitle = bigContentTitle;
            }

            public String getSummaryText() {
                return summaryText;
            }

            public void setSummaryText(String summaryText) {
                this.summaryText = summaryText;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }
}
