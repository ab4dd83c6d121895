/*
 * Holds an ad response: a status string, a User key, a Settings block and a list of Ad entries.
 * Each Ad carries text, a rating, lists of tracking URLs and a Creatives block built from Image
 * and Icon objects. Every class implements Parcelable: it writes its fields in writeToParcel and
 * reads them back in the same order in a protected Parcel constructor, with a static CREATOR
 * linking the two. Nested objects are written with writeParcelable or typed lists, so unparceling
 * a HadResponse rebuilds the whole tree. Some numbers arrive as strings and are parsed with a
 * fallback to 0.
 */
package com.selvanex.hypernetwork.ads.internal.server;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class HadResponse implements Parcelable {
    /**
     * Android's Parcelable contract requires this public static CREATOR. Parcel looks it up to
     * rebuild a HadResponse, and createFromParcel delegates to the protected Parcel constructor.
     */
    public static final Creator<HadResponse> CREATOR;
    /**
     * The fields are public and also wrapped by getters and setters. On an object from the no-arg
     * constructor, every one of them starts null.
     */
    public List<Ad> ads;
    public Settings settings;
    public String status;
    public User user;

    static {
        CREATOR = new Creator<HadResponse>() {

            public HadResponse createFromParcel(final Parcel parcel) {
                return new HadResponse(parcel);
            }

            // newArray lets Parcel allocate typed HadResponse arrays of the requested size.
            public HadResponse[] newArray(final int size) {
                return new HadResponse[size];
            }
        };
    }

    public HadResponse() {
        super();
    }

    /**
     * Must read in exactly the order writeToParcel writes: status, user, settings, ads. A Parcel
     * carries no field names, so swapping any two reads misaligns every later value.
     */
    protected HadResponse(final Parcel parcel) {
        super();
        this.status = parcel.readString();
        this.user = parcel.readParcelable(User.class.getClassLoader());
        this.settings = parcel.readParcelable(Settings.class.getClassLoader());
        // The list is created here and then filled by readList, so ads is a list object even when
        // the written list was empty.
        this.ads = new ArrayList<Ad>();
        parcel.readList(this.ads, Ad.class.getClassLoader());
    }

    /**
     * 0 means none of these objects carries file descriptors; the nested classes return the same
     * value.
     */
    public int describeContents() {
        return 0;
    }

    public List<Ad> getAds() {
        return this.ads;
    }

    public Settings getSettings() {
        return this.settings;
    }

    public String getStatus() {
        return this.status;
    }

    public User getUser() {
        return this.user;
    }

    public void setAds(final List<Ad> ads) {
        this.ads = ads;
    }

    public void setSettings(final Settings settings) {
        this.settings = settings;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

    public void setUser(final User user) {
        this.user = user;
    }

    /**
     * writeParcelable stores each object's class name before its own writeToParcel output, which
     * readParcelable needs to find the right CREATOR. writeList writes each Ad the same way.
     */
    public void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeString(this.status);
        parcel.writeParcelable(this.user, flags);
        parcel.writeParcelable(this.settings, flags);
        parcel.writeList(this.ads);
    }

    /**
     * One ad entry: display texts, a rating with its count, a click URL, lists of beacon and
     * click-tracker URLs, video, vast and markup strings, and a Creatives block.
     */
    public static class Ad implements Parcelable {
        public static final Creator<Ad> CREATOR;
        public List<String> beacons;
        public List<String> clicktrackers;
        public Creatives creatives;
        public String cta;
        public String description;
        public String click_url;
        public String title;
        public double rating;
        public int ratings_count;
        public String type;
        public String video;
        public String vast;
        public String markup;

        static {
            CREATOR = new Creator<Ad>() {

                public Ad createFromParcel(final Parcel parcel) {
                    return new Ad(parcel);
                }

                public Ad[] newArray(final int size) {
                    return new Ad[size];
                }
            };
        }

        public Ad() {
            super();
        }

        /**
         * Reads the 13 fields in the order writeToParcel writes them. rating must be read as a
         * double and ratings_count as an int, because that is how they were written; a read of the
         * wrong width would shift every following read.
         */
        protected Ad(final Parcel parcel) {
            super();
            this.title = parcel.readString();
            this.description = parcel.readString();
            this.rating = parcel.readDouble();
            this.ratings_count = parcel.readInt();
            this.click_url = parcel.readString();
            this.cta = parcel.readString();
            this.type = parcel.readString();
            this.video = parcel.readString();
            this.vast = parcel.readString();
            this.creatives = parcel.readParcelable(Creatives.class.getClassLoader());
            // createStringArrayList pairs with writeStringList, and a list written as null comes
            // back as null rather than empty.
            this.beacons = parcel.createStringArrayList();
            this.clicktrackers = parcel.createStringArrayList();
            this.markup = parcel.readString();
        }

        public int describeContents() {
            return 0;
        }

        public List<String> getBeacons() {
            return this.beacons;
        }

        public String getClick_url() {
            return this.click_url;
        }

        public List<String> getClicktrackers() {
            return this.clicktrackers;
        }

        public Creatives getCreatives() {
            return this.creatives;
        }

        public String getCta() {
            return this.cta;
        }

        public String getDescription() {
            return this.description;
        }

        public String getMarkup() {
            return this.markup;
        }

        /**
         * String concatenation of the double, so 4.5 gives "4.5" and an unset rating gives "0.0";
         * getRatingInDouble returns the raw number.
         */
        public String getRating() {
            return "" + this.rating;
        }

        public double getRatingInDouble() {
            return this.rating;
        }

        public int getRatings_count() {
            return this.ratings_count;
        }

        public String getTitle() {
            return this.title;
        }

        public String getType() {
            return this.type;
        }

        public String getVast() {
            return this.vast;
        }

        public String getVideo() {
            return this.video;
        }

        public void setBeacons(final List<String> beacons) {
            this.beacons = beacons;
        }

        public void setClick_url(final String click_url) {
            this.click_url = click_url;
        }

        public void setClicktrackers(final List<String> clicktrackers) {
            this.clicktrackers = clicktrackers;
        }

        public void setCreatives(final Creatives creatives) {
            this.creatives = creatives;
        }

        public void setCta(final String cta) {
            this.cta = cta;
        }

        public void setDescription(final String description) {
            this.description = description;
        }

        public void setMarkup(final String markup) {
            this.markup = markup;
        }

        public void setRating(final double rating) {
            this.rating = rating;
        }

        /**
         * String overload of setRating: "4.5" stores 4.5, while text that does not parse, such as
         * "abc", stores 0.0 instead of throwing. Which overload runs depends on the argument's
         * static type.
         */
        public void setRating(final String s) {
            try {
                this.rating = Double.valueOf(s);
            } catch (NumberFormatException ex) {
                this.rating = 0.0;
            }
        }

        public void setRatings_count(final int ratings_count) {
            this.ratings_count = ratings_count;
        }

        /**
         * "12" stores 12; "12.5", "" or null all make Integer.parseInt throw
         * NumberFormatException, so 0 is stored.
         */
        public void setRatings_count(final String s) {
            try {
                this.ratings_count = Integer.parseInt(s);
            } catch (NumberFormatException ex) {
                this.ratings_count = 0;
            }
        }

        public void setTitle(final String title) {
            this.title = title;
        }

        public void setType(final String type) {
            this.type = type;
        }

        public void setVast(final String vast) {
            this.vast = vast;
        }

        public void setVideo(final String video) {
            this.video = video;
        }

        /**
         * The write order must match the Parcel constructor field for field, so a new field has to
         * be added at the same position in both.
         */
        public void writeToParcel(final Parcel parcel, final int flags) {
            parcel.writeString(this.title);
            parcel.writeString(this.description);
            parcel.writeDouble(this.rating);
            parcel.writeInt(this.ratings_count);
            parcel.writeString(this.click_url);
            parcel.writeString(this.cta);
            parcel.writeString(this.type);
            parcel.writeString(this.video);
            parcel.writeString(this.vast);
            parcel.writeParcelable(this.creatives, flags);
            parcel.writeStringList(this.beacons);
            parcel.writeStringList(this.clicktrackers);
            parcel.writeString(this.markup);
        }
    }

    /**
     * Visual parts of an ad: an icon, a main image, a vast_tag string and a carousel of further
     * images.
     */
    public static class Creatives implements Parcelable {
        public static final Creator<Creatives> CREATOR;
        public List<Image> carousel;
        public Icon icon;
        public Image image;
        public String vast_tag;

        static {
            CREATOR = new Creator<Creatives>() {

                public Creatives createFromParcel(final Parcel parcel) {
                    return new Creatives(parcel);
                }

                public Creatives[] newArray(final int size) {
                    return new Creatives[size];
                }
            };
        }

        public Creatives() {
            super();
        }

        /**
         * Reads icon, image, vast_tag and carousel, the same sequence writeToParcel uses.
         */
        protected Creatives(final Parcel parcel) {
            super();
            this.icon = parcel.readParcelable(Icon.class.getClassLoader());
            this.image = parcel.readParcelable(Image.class.getClassLoader());
            this.vast_tag = parcel.readString();
            // writeTypedList stores no class names, so the carousel is rebuilt with Image.CREATOR
            // directly and every element comes back as an Image.
            this.carousel = parcel.createTypedArrayList(Image.CREATOR);
        }

        public int describeContents() {
            return 0;
        }

        public List<Image> getCarousel() {
            return this.carousel;
        }

        public Icon getIcon() {
            return this.icon;
        }

        public Image getImage() {
            return this.image;
        }

        public String getVast_tag() {
            return this.vast_tag;
        }

        public void setCarousel(final List<Image> carousel) {
            this.carousel = carousel;
        }

        public void setIcon(final Icon icon) {
            this.icon = icon;
        }

        public void setImage(final Image image) {
            this.image = image;
        }

        public void setVast_tag(final String vast_tag) {
            this.vast_tag = vast_tag;
        }

        public void writeToParcel(final Parcel parcel, final int flags) {
            parcel.writeParcelable(this.icon, flags);
            parcel.writeParcelable(this.image, flags);
            parcel.writeString(this.vast_tag);
            parcel.writeTypedList(this.carousel);
        }
    }

    /**
     * An image URL with width and height kept as raw strings; the int getters parse them on each
     * call.
     */
    public static class Image implements Parcelable {
        public static final Creator<Image> CREATOR;
        public String height;
        public String url;
        public String width;

        static {
            CREATOR = new Creator<Image>() {

                public Image createFromParcel(final Parcel parcel) {
                    return new Image(parcel);
                }

                public Image[] newArray(final int size) {
                    return new Image[size];
                }
            };
        }

        public Image() {
            super();
        }

        protected Image(final Parcel parcel) {
            super();
            this.url = parcel.readString();
            this.width = parcel.readString();
            this.height = parcel.readString();
        }

        public int describeContents() {
            return 0;
        }

        /**
         * "250" returns 250; null, "" or "250px" fail to parse and return 0, so a caller cannot
         * tell a missing value from zero.
         */
        public int getHeight() {
            try {
                return Integer.parseInt(this.height);
            } catch (NumberFormatException ex) {
                return 0;
            }
        }

        public String getUrl() {
            return this.url;
        }

        /**
         * Same parsing as getHeight: "320" gives 320, and anything that does not parse gives 0.
         */
        public int getWidth() {
            try {
                return Integer.parseInt(this.width);
            } catch (NumberFormatException ex) {
                return 0;
            }
        }

        public void setHeight(final String height) {
            this.height = height;
        }

        public void setUrl(final String url) {
            this.url = url;
        }

        public void setWidth(final String width) {
            this.width = width;
        }

        /**
         * Writes url, width and height, the order in which the Parcel constructor reads them back.
         */
        public void writeToParcel(final Parcel parcel, final int flags) {
            parcel.writeString(this.url);
            parcel.writeString(this.width);
            parcel.writeString(this.height);
        }
    }

    /**
     * Same fields, string parsing and parcel order as Image, but a separate type, which Creatives
     * reads with Icon's class loader.
     */
    public static class Icon implements Parcelable {
        public static final Creator<Icon> CREATOR;
        public String height;
        public String url;
        public String width;

        static {
            CREATOR = new Creator<Icon>() {

                public Icon createFromParcel(final Parcel parcel) {
                    return new Icon(parcel);
                }

                public Icon[] newArray(final int size) {
                    return new Icon[size];
                }
            };
        }

        public Icon() {
            super();
        }

        protected Icon(final Parcel parcel) {
            super();
            this.url = parcel.readString();
            this.width = parcel.readString();
            this.height = parcel.readString();
        }

        public int describeContents() {
            return 0;
        }

        /**
         * As in Image, a null or unparsable height returns 0.
         */
        public int getHeight() {
            try {
                return Integer.parseInt(this.height);
            } catch (NumberFormatException ex) {
                return 0;
            }
        }

        public String getUrl() {
            return this.url;
        }

        public int getWidth() {
            try {
                return Integer.parseInt(this.width);
            } catch (NumberFormatException ex) {
                return 0;
            }
        }

        public void setHeight(final String height) {
            this.height = height;
        }

        public void setUrl(final String url) {
            this.url = url;
        }

        public void setWidth(final String width) {
            this.width = width;
        }

        public void writeToParcel(final Parcel parcel, final int flags) {
            parcel.writeString(this.url);
            parcel.writeString(this.width);
            parcel.writeString(this.height);
        }
    }

    /**
     * Display options for the ad. Boxed types let null mean unset, distinct from 0 or false.
     */
    public static class Settings implements Parcelable {
        public static final Creator<Settings> CREATOR;
        public Integer close_timer;
        public String redirect;
        public Integer reward_amount;
        public String reward_label;
        public Boolean s2s;
        public Boolean skip;
        public Double viewability;

        static {
            CREATOR = new Creator<Settings>() {

                public Settings createFromParcel(final Parcel parcel) {
                    return new Settings(parcel);
                }

                public Settings[] newArray(final int size) {
                    return new Settings[size];
                }
            };
        }

        public Settings() {
            super();
        }

        /**
         * readValue returns what writeValue stored, null included, so unset boxed fields survive
         * the round trip. Each cast must match the type written at the same position.
         */
        protected Settings(final Parcel parcel) {
            super();
            this.close_timer = (Integer) parcel.readValue(Integer.class.getClassLoader());
            this.viewability = (Double) parcel.readValue(Double.class.getClassLoader());
            this.redirect = parcel.readString();
            this.skip = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
            this.s2s = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
            this.reward_label = parcel.readString();
            this.reward_amount = (Integer) parcel.readValue(Integer.class.getClassLoader());
        }

        public int describeContents() {
            return 0;
        }

        public Integer getClose_timer() {
            return this.close_timer;
        }

        public String getRedirect() {
            return this.redirect;
        }

        public Integer getReward_amount() {
            return this.reward_amount;
        }

        public String getReward_label() {
            return this.reward_label;
        }

        public Boolean getS2s() {
            return this.s2s;
        }

        public Boolean getSkip() {
            return this.skip;
        }

        public Double getViewability() {
            return this.viewability;
        }

        /**
         * Returns the same Boolean as getSkip, which may be null.
         */
        public Boolean isSkip() {
            return this.skip;
        }

        public void setClose_timer(final Integer close_timer) {
            this.close_timer = close_timer;
        }

        public void setRedirect(final String redirect) {
            this.redirect = redirect;
        }

        public void setReward_amount(final Integer reward_amount) {
            this.reward_amount = reward_amount;
        }

        public void setReward_label(final String reward_label) {
            this.reward_label = reward_label;
        }

        public void setS2s(final Boolean s2s) {
            this.s2s = s2s;
        }

        public void setSkip(final Boolean skip) {
            this.skip = skip;
        }

        public void setViewability(final Double viewability) {
            this.viewability = viewability;
        }

        /**
         * Order is close_timer, viewability, redirect, skip, s2s, reward_label, reward_amount.
         * writeValue tags each value with its type so that readValue can restore it.
         */
        public void writeToParcel(final Parcel parcel, final int flags) {
            parcel.writeValue(this.close_timer);
            parcel.writeValue(this.viewability);
            parcel.writeString(this.redirect);
            parcel.writeValue(this.skip);
            parcel.writeValue(this.s2s);
            parcel.writeString(this.reward_label);
            parcel.writeValue(this.reward_amount);
        }
    }

    /**
     * Holds a single key string from the response, parceled as one string.
     */
    public static class User implements Parcelable {
        public static final Creator<User> CREATOR;
        public String key;

        static {
            CREATOR = new Creator<User>() {

                public User createFromParcel(final Parcel parcel) {
                    return new User(parcel);
                }

                public User[] newArray(final int size) {
                    return new User[size];
                }
            };
        }

        public User() {
            super();
        }

        protected User(final Parcel parcel) {
            super();
            this.key = parcel.readString();
        }

        public int describeContents() {
            return 0;
        }

        public String getKey() {
            return this.key;
        }

        public void setKey(final String key) {
            this.key = key;
        }

        public void writeToParcel(final Parcel parcel, final int flags) {
            parcel.writeString(this.key);
        }
    }
}
