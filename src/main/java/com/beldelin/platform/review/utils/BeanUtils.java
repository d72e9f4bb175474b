/*
 * Helpers on review beans.
 */
package com.beldelin.platform.review.utils;

import com.beldelin.platform.review.adapter.ReviewBean;

public class BeanUtils {

    /**
     * The review whose thread a reply belongs to: the parent that the message list sent with it.
     */
    public static ReviewBean getParentReview(ReviewBean reply) {
        return reply.getParentInfo();
    }
}
