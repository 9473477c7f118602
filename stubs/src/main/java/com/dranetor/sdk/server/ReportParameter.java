// Stand-in (stubs/): a report parameter, in a bag: SI_NAME, SI_PROMPT_TEXT, SI_VALUE_TYPE, the values
// (SI_CURRENT_VALUES, SI_DEFAULT_VALUES: items "1".."n", each a single value bag of SI_VALUE,
// SI_DESCRIPTION, SI_NULL, SI_SHOW_DESCRIPTION_ONLY, or a range bag of SI_FROM and SI_TO and the bound
// flags), what it allows (SI_MULTI_VALUE, SI_NULL_VALUE, SI_DISCRETE (default true), SI_RANGE,
// SI_RANGE_LIMIT with SI_MIN_VALUE and SI_MAX_VALUE, SI_EDITING_DISALLOWED, SI_EDIT_MASK,
// SI_SHOW_DESCRIPTION_ONLY), its groups (SI_EXCLUSIVE_GROUP, SI_GROUP_NUMBER, SI_PART_OF_GROUP,
// SI_DCP_GROUP: the dynamic cascading prompt group), and SI_IN_USE (default true).
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.sdk.plugin.desktop.common.IReportParameter;
import com.dranetor.sdk.plugin.desktop.common.IReportParameterRangeValue;
import com.dranetor.sdk.plugin.desktop.common.IReportParameterSingleValue;
import com.dranetor.sdk.plugin.desktop.common.IReportParameterValue;
import com.dranetor.sdk.plugin.desktop.common.IReportParameterValues;

import java.util.Locale;

public class ReportParameter extends BagList.BagView implements IReportParameter {

    ReportParameter(PropertyBag bag) {
        super(bag);
    }

    /** A parameter of its own with the same settings and values (the prompting engine's working copy). */
    public ReportParameter copy() {
        return new ReportParameter(m_bag.copy());
    }

    private boolean flag(String name) {
        return m_bag.getBoolean(name);
    }

    public String getParameterName() {
        return string("SI_NAME");
    }

    /** The text that asks for the value. */
    public String getPromptText() {
        return string("SI_PROMPT_TEXT");
    }

    public int getValueType() {
        return m_bag.getInt("SI_VALUE_TYPE");
    }

    public IReportParameterValues getCurrentValues() {
        return new Values(m_bag.bag("SI_CURRENT_VALUES"));
    }

    public IReportParameterValues getDefaultValues() {
        return new Values(m_bag.bag("SI_DEFAULT_VALUES"));
    }

    public String getValueDisplayString(Locale locale) {
        StringBuffer text = new StringBuffer();
        IReportParameterValues values = getCurrentValues();
        for (int i = 0; i < values.size(); i++)
            text.append(i == 0 ? "" : "; ").append(((IReportParameterValue) values.get(i)).makeDisplayString(locale));
        return text.toString();
    }

    public boolean isInUse() {
        return m_bag.getValue("SI_IN_USE") == null || flag("SI_IN_USE");
    }

    public boolean isDefaultValueSet() {
        return !getDefaultValues().isEmpty();
    }

    public boolean isEditingDisallowed() {
        return flag("SI_EDITING_DISALLOWED");
    }

    public String getEditMask() {
        return string("SI_EDIT_MASK");
    }

    public boolean isExclusiveGroupEnabled() {
        return flag("SI_EXCLUSIVE_GROUP");
    }

    public int getGroupNumber() {
        return m_bag.getInt("SI_GROUP_NUMBER");
    }

    public boolean isPartOfGroup() {
        return flag("SI_PART_OF_GROUP");
    }

    public boolean isMultipleValuesEnabled() {
        return flag("SI_MULTI_VALUE");
    }

    public boolean isNullValueEnabled() {
        return flag("SI_NULL_VALUE");
    }

    public boolean isRangeLimitEnabled() {
        return flag("SI_RANGE_LIMIT");
    }

    public String getMinimumValue() {
        return string("SI_MIN_VALUE");
    }

    public String getMaximumValue() {
        return string("SI_MAX_VALUE");
    }

    public boolean isShowDescriptionOnlyEnabled() {
        return flag("SI_SHOW_DESCRIPTION_ONLY");
    }

    public boolean isDiscreteValueSupported() {
        return m_bag.getValue("SI_DISCRETE") == null || flag("SI_DISCRETE");
    }

    public boolean isRangeValueSupported() {
        return flag("SI_RANGE");
    }

    public boolean isDynamicCascadePromptAvailable() {
        return getDynamicCascadePromptGroupID().length() > 0;
    }

    public String getDynamicCascadePromptGroupID() {
        return string("SI_DCP_GROUP");
    }

    /** The values of a parameter. */
    static class Values extends BagList implements IReportParameterValues {
        Values(PropertyBag bag) {
            super(bag);
        }

        protected Object view(Object stored) {
            PropertyBag value = (PropertyBag) stored;
            return value.getPropertyBag("SI_FROM") != null ? (Object) new RangeValue(value) : new SingleValue(value);
        }

        public IReportParameterSingleValue addSingleValue() {
            return (IReportParameterSingleValue) addBag(new PropertyBag());
        }

        public IReportParameterRangeValue addRangeValue() {
            PropertyBag range = new PropertyBag();
            range.setProperty("SI_FROM", new PropertyBag());
            range.setProperty("SI_TO", new PropertyBag());
            return (IReportParameterRangeValue) addBag(range);
        }
    }

    static class SingleValue extends BagList.BagView implements IReportParameterSingleValue {
        SingleValue(PropertyBag bag) {
            super(bag);
        }

        public String getValue() {
            return string("SI_VALUE");
        }

        public void setValue(String value) {
            m_bag.setProperty("SI_VALUE", value);
        }

        public boolean isNull() {
            return m_bag.getBoolean("SI_NULL");
        }

        public void setNull(boolean isNull) {
            m_bag.setProperty("SI_NULL", isNull);
        }

        public String getDescription() {
            return string("SI_DESCRIPTION");
        }

        public void setDescription(String description) {
            m_bag.setProperty("SI_DESCRIPTION", description);
        }

        public boolean isShowDescriptionOnly() {
            return m_bag.getBoolean("SI_SHOW_DESCRIPTION_ONLY");
        }

        public void setShowDescriptionOnly(boolean show) {
            m_bag.setProperty("SI_SHOW_DESCRIPTION_ONLY", show);
        }

        /** The value, or its description when only that is shown. */
        public String makeDisplayString(Locale locale) {
            return isShowDescriptionOnly() && getDescription().length() > 0 ? getDescription() : getValue();
        }
    }

    static class RangeValue extends BagList.BagView implements IReportParameterRangeValue {
        RangeValue(PropertyBag bag) {
            super(bag);
        }

        public IReportParameterSingleValue getFromValue() {
            return new SingleValue(m_bag.bag("SI_FROM"));
        }

        public IReportParameterSingleValue getToValue() {
            return new SingleValue(m_bag.bag("SI_TO"));
        }

        public boolean isNull() {
            return false;
        }

        public boolean isLowerBoundIncluded() {
            return m_bag.getBoolean("SI_LOWER_INCLUDED");
        }

        public void setLowerBoundIncluded(boolean included) {
            m_bag.setProperty("SI_LOWER_INCLUDED", included);
        }

        public boolean isLowerBoundNotAvailable() {
            return m_bag.getBoolean("SI_LOWER_OPEN");
        }

        public void setLowerBoundNotAvailable(boolean open) {
            m_bag.setProperty("SI_LOWER_OPEN", open);
        }

        public boolean isUpperBoundIncluded() {
            return m_bag.getBoolean("SI_UPPER_INCLUDED");
        }

        public void setUpperBoundIncluded(boolean included) {
            m_bag.setProperty("SI_UPPER_INCLUDED", included);
        }

        public boolean isUpperBoundNotAvailable() {
            return m_bag.getBoolean("SI_UPPER_OPEN");
        }

        public void setUpperBoundNotAvailable(boolean open) {
            m_bag.setProperty("SI_UPPER_OPEN", open);
        }

        /** "[from..to]", a parenthesis for a bound not included, nothing for an open bound. */
        public String makeDisplayString(Locale locale) {
            return (isLowerBoundIncluded() ? "[" : "(") + (isLowerBoundNotAvailable() ? "" : getFromValue().getValue())
                    + ".." + (isUpperBoundNotAvailable() ? "" : getToValue().getValue())
                    + (isUpperBoundIncluded() ? "]" : ")");
        }
    }
}
