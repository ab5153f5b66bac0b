package com.jalrono.lib.utils;

/**
 *
 * Utilities class for building image URLs on the image host.
 *
 */
public class ImageUtils {

    public static final String TAG = ImageUtils.class.getSimpleName();

    /**
     * enum for the predefined transformations available on the image host.
     *
     */
    public enum Transform {
        /**
         * The transform name goes into the URL path as is.
         */
        THUMB("t_thumb"), SMALL_THUMB("t_sthumb"), MEDIUM("t_medium"), LARGE("t_large");
        private String transformName;

        Transform(String transformName) {
            this.transformName = transformName;
        }

        public String getTransformName() {
            return transformName;
        }

        public static Transform getDefault() {
            return LARGE;
        }
    }


    /**
     * Generate the image URL with the size for the given image id.
     *
     * @param size transformation to apply
     * @param imageId id of the image
     * @return the image URL
     */
    @Deprecated
    public static String getImageUrlFromKeyImageId(Transform size, String imageId) {
        // This older form has no ",c_fill" segment.
        return NetworkUtils.getJalronoPrefixImageHost() + "/" + size.getTransformName() + "/id/" + imageId
                + ".jpg";
    }

    /**
     * Generate the image URL with the sizes for the given image id.
     *
     * @param imageId id of the image
     * @param sizes optional transformation; the default is used when none is given
     * @return the image URL
     */
    public static String getImageUrlFromImageId(String imageId, Transform... sizes) {

        // Only the first transform is used; any extra ones are ignored.
        Transform size = sizes.length == 0
                ? Transform.getDefault()
                : sizes[0];

        // With the default transform and imageId "abc", this gives host +
        // "/t_large,c_fill/id/abc.jpg". The id is appended without encoding.
        return NetworkUtils.getJalronoPrefixImageHost() + "/" + size.getTransformName() + ",c_fill/id/"
                + imageId + ".jpg";
    }

    /**
     * Generate the image URL with the sizes for the given entity id.
     *
     * @param entityId id of the entity
     * @param sizes optional transformation; the default is used when none is given
     * @return the image URL
     */
    public static String getImageUrlFromEntityId(String entityId, Transform... sizes) {

        Transform size = sizes.length == 0
                ? Transform.getDefault() : sizes[0];

        // Same shape as the id URL, with "entityId" as the key segment.
        return NetworkUtils.getJalronoPrefixImageHost() + "/" + size.getTransformName() + ",c_fill/entityId/"
                + entityId + ".jpg";
    }

    /**
     * Generate the image URL with the sizes for the given station code.
     *
     * @param stationCode code of the station
     * @param sizes optional transformation; the default is used when none is given
     * @return the image URL
     */
    public static String getImageUrlFromStationCode(String stationCode, Transform... sizes) {

        Transform size = sizes.length == 0
                ? Transform.getDefault() : sizes[0];

        // Same shape, keyed by "station_code".
        return NetworkUtils.getJalronoPrefixImageHost() + "/" + size.getTransformName() + ",c_fill/station_code/"
                + stationCode + ".jpg";
    }

    /**
     * Generate the image URL with the sizes for the given airport code.
     *
     * @param airportCode code of the airport
     * @param sizes optional transformation; the default is used when none is given
     * @return the image URL
     */
    public static String getImageUrlFromAirportCode(String airportCode, Transform... sizes) {

        Transform size = sizes.length == 0
                ? Transform.getDefault() : sizes[0];

        // Same shape, keyed by "airport_code".
        return NetworkUtils.getJalronoPrefixImageHost() + "/" + size.getTransformName() + ",c_fill/airport_code/"
                + airportCode + ".jpg";
    }

    /**
     * Generate the image URL with the sizes for the given user id.
     *
     * @param userId id of the user
     * @param sizes optional transformation; the default is used when none is given
     * @return the image URL
     */
    public static String getImageUrlFromUserId(String userId, Transform... sizes) {

        Transform size = sizes.length == 0
                ? Transform.getDefault() : sizes[0];

        // Same shape, keyed by "user_pic".
        return NetworkUtils.getJalronoPrefixImageHost() + "/" + size.getTransformName() + ",c_fill/user_pic/"
                + userId + ".jpg";
    }
}
