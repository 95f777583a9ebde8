package com.torberel.news360app.tools;

public final class R {
    public static final class string {
        public static final int date_day;
        public static final int date_day_short;
        public static final int date_days;
        public static final int date_future_template;
        public static final int date_hour;
        public static final int date_hour_short;
        public static final int date_hours;
        public static final int date_min;
        public static final int date_min_short;
        public static final int date_mins;
        public static final int date_month;
        public static final int date_months;
        public static final int date_now;
        public static final int date_past_template;
        public static final int date_week;
        public static final int date_week_short;
        public static final int date_weeks;
        public static final int date_year;
        public static final int date_years;

        static {
            date_day = 2131296402;
            date_day_short = 2131296403;
            date_days = 2131296404;
            date_future_template = 2131296405;
            date_hour = 2131296406;
            date_hour_short = 2131296407;
            date_hours = 2131296408;
            date_min = 2131296409;
            date_min_short = 2131296410;
            date_mins = 2131296411;
            date_month = 2131296412;
            date_months = 2131296413;
            date_now = 2131296414;
            date_past_template = 2131296415;
            date_week = 2131296416;
            date_week_short = 2131296417;
            date_weeks = 2131296418;
            date_year = 2131296419;
            date_years = 2131296420;
        }
    }

    public static final class integer {
        public static final int font_style_bold = 2131492940;
        public static final int font_style_bold_italic = 2131492941;
        public static final int font_style_condensed_bold = 2131492942;
        public static final int font_style_italic = 2131492943;
        public static final int font_style_light = 2131492944;
        public static final int font_style_regular = 2131492945;
        public static final int font_style_semibold = 2131492946;
        public static final int font_style_semibold_italic = 2131492947;
    }

    public static final class bool {
        public static final int headline_short_relative_date;

        static {
            headline_short_relative_date = 2131558405;
        }
    }
}
