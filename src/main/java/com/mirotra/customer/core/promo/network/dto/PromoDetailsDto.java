/*
 * Carries one promo's details from the API, plus an active flag that refresh works out from the
 * validity dates and isActive reads.
 */
package com.mirotra.customer.core.promo.network.dto;

import com.mirotra.customer.core.store.network.dtos.ImageDto;

import java.util.Date;
import java.util.List;

/** One promo with its award, the dates it runs and the weekly hours it applies in. */
public class PromoDetailsDto {
    public String couponId;
    public String name;
    public String description;
    public ImageDto imageDto;
    public Date validFrom;
    public Date validTo;
    /** DISCOUNT (awardValue percent off), POINTS (awardValue bonus points) or GIFT. */
    public String awardType;
    public int awardValue;
    public List<TimePeriodDto> timePeriods;
    /**
     * Transient, so it is left out of serialization; it stays false until refresh is first called.
     */
    private transient boolean active;

    /** Works out again whether the promo runs now, for {@link #isActive()}. */
    public void refresh() {
        Date now = new Date();
        // Both ends count as inside and a missing end is open: with validTo at noon, a refresh at
        // exactly noon still gives active.
        active = (validFrom == null || !now.before(validFrom)) && (validTo == null || !now.after(validTo));
    }

    /** Whether the promo ran at the last {@link #refresh()}. */
    public boolean isActive() {
        return active;
    }

    /** Hours of one weekday: dayOfWeek as in Calendar (1 = Sunday), times as "HH:mm". */
    public static class TimePeriodDto {
        public int dayOfWeek;
        public String startTime;
        public String endTime;
    }
}
