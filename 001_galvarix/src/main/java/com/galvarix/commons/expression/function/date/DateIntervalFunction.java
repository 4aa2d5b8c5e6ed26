package com.galvarix.commons.expression.function.date;

import com.galvarix.commons.exception.param.InvalidAttributeTypeException;
import com.galvarix.commons.expression.ExpressionElement;
import com.galvarix.commons.expression.exception.InvalidInvertCharException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DateIntervalFunction extends DateFunction {

    public static final String FUNCTION_NAME = "DATE_INTERVAL";

    public DateIntervalFunction() throws InvalidInvertCharException, Exception {
        super(FUNCTION_NAME, NOT_INVERT_CHAR);
    }

    public DateIntervalFunction(ArrayList<ExpressionElement> params, char invert) throws Exception {
        super(FUNCTION_NAME, params, invert);
    }

    @Override
    public Object resolve(ArrayList params) throws Exception {
        Object param = params.get(1);
        Date value = null;

        if (param instanceof Date) {
            value = (Date) param;

            param = params.get(2);
            Date ref = null;

            if (param instanceof Date) {
                ref = (Date) param;

                param = params.get(3);
                Integer modD1;

                if (param instanceof Double) {
                    modD1 = ((Double) param).intValue();
                } else if (param instanceof Integer) {
                    modD1 = (Integer) param;
                } else {
                    throw new InvalidAttributeTypeException("Expected Integer ou Double for array element, but found " + param.getClass().getName());
                }

                param = params.get(4);
                Integer modM1;

                if (param instanceof Double) {
                    modM1 = ((Double) param).intValue();
                } else if (param instanceof Integer) {
                    modM1 = (Integer) param;
                } else {
                    throw new InvalidAttributeTypeException("Expected Integer ou Double for array element, but found " + param.getClass().getName());
                }

                param = params.get(5);
                Integer modY1;

                if (param instanceof Double) {
                    modY1 = ((Double) param).intValue();
                } else if (param instanceof Integer) {
                    modY1 = (Integer) param;
                } else {
                    throw new InvalidAttributeTypeException("Expected Integer ou Double for array element, but found " + param.getClass().getName());
                }

                param = params.get(6);
                Integer valD1;

                if (param instanceof Double) {
                    valD1 = ((Double) param).intValue();
                } else if (param instanceof Integer) {
                    valD1 = (Integer) param;
                } else {
                    throw new InvalidAttributeTypeException("Expected Integer ou Double for array element, but found " + param.getClass().getName());
                }

                param = params.get(7);
                Integer valM1;

                if (param instanceof Double) {
                    valM1 = ((Double) param).intValue();
                } else if (param instanceof Integer) {
                    valM1 = (Integer) param;
                } else {
                    throw new InvalidAttributeTypeException("Expected Integer ou Double for array element, but found " + param.getClass().getName());
                }

                param = params.get(8);
                Integer valY1;

                if (param instanceof Double) {
                    valY1 = ((Double) param).intValue();
                } else if (param instanceof Integer) {
                    valY1 = (Integer) param;
                } else {
                    throw new InvalidAttributeTypeException("Expected Integer ou Double for array element, but found " + param.getClass().getName());
                }

                param = params.get(9);
                Integer modD2;

                if (param instanceof Double) {
                    modD2 = ((Double) param).intValue();
                } else if (param instanceof Integer) {
                    modD2 = (Integer) param;
                } else {
                    throw new InvalidAttributeTypeException("Expected Integer ou Double for array element, but found " + param.getClass().getName());
                }

                param = params.get(10);
                Integer modM2;

                if (param instanceof Double) {
                    modM2 = ((Double) param).intValue();
                } else if (param instanceof Integer) {
                    modM2 = (Integer) param;
                } else {
                    throw new InvalidAttributeTypeException("Expected Integer ou Double for array element, but found " + param.getClass().getName());
                }

                param = params.get(11);
                Integer modY2;

                if (param instanceof Double) {
                    modY2 = ((Double) param).intValue();
                } else if (param instanceof Integer) {
                    modY2 = (Integer) param;
                } else {
                    throw new InvalidAttributeTypeException("Expected Integer ou Double for array element, but found " + param.getClass().getName());
                }

                param = params.get(12);
                Integer valD2;

                if (param instanceof Double) {
                    valD2 = ((Double) param).intValue();
                } else if (param instanceof Integer) {
                    valD2 = (Integer) param;
                } else {
                    throw new InvalidAttributeTypeException("Expected Integer ou Double for array element, but found " + param.getClass().getName());
                }

                param = params.get(13);
                Integer valM2;

                if (param instanceof Double) {
                    valM2 = ((Double) param).intValue();
                } else if (param instanceof Integer) {
                    valM2 = (Integer) param;
                } else {
                    throw new InvalidAttributeTypeException("Expected Integer ou Double for array element, but found " + param.getClass().getName());
                }

                param = params.get(14);
                Integer valY2;

                if (param instanceof Double) {
                    valY2 = ((Double) param).intValue();
                } else if (param instanceof Integer) {
                    valY2 = (Integer) param;
                } else {
                    throw new InvalidAttributeTypeException("Expected Integer ou Double for array element, but found " + param.getClass().getName());
                }

                Calendar begin = createDate(ref, modD1, modM1, modY1, valD1, valM1, valY1);
                Calendar end = createDate(ref, modD2, modM2, modY2, valD2, valM2, valY2);
                Calendar val = Calendar.getInstance(TIMEZONE_FOR_NO_USER_DATE_ADJUST);
                val.setTime(value);

                return val.compareTo(begin) >= 0 && val.compareTo(end) <= 0;
            } else {
                throw new InvalidAttributeTypeException("Expected Date for array element, but found " + param.getClass().getName());
            }
        } else {
            throw new InvalidAttributeTypeException("Expected Date for array element, but found " + param.getClass().getName());
        }
    }

    private Calendar createDate(Date ref, int modD, int modM, int modY, int valD, int valM, int valY) {
        Calendar temp = Calendar.getInstance(TIMEZONE_FOR_NO_USER_DATE_ADJUST);
        temp.setTime(ref);

        if (modY == -1) {
            temp.set(Calendar.YEAR, valY);
        }
        else if (modY == 1) {
            temp.add(Calendar.YEAR, valY);
        }

        if (modM == -1) {
            temp.set(Calendar.MONTH, (valM - 1));
        }
        else if (modM == 1) {
            temp.add(Calendar.MONTH, valM);
        }

        if (modD == -1) {
            // 32 stands for the last day of the month
            if (valD == 32) {
                temp.set(Calendar.DAY_OF_MONTH, 1);
                temp.add(Calendar.MONTH, 1);
                temp.add(Calendar.DAY_OF_MONTH, -1);
            } else {
                temp.set(Calendar.DAY_OF_MONTH, valD);
            }
        }
        else if (modD == 1) {
            temp.add(Calendar.DAY_OF_MONTH, valD);
        }

        return temp;
    }

    @Override
    public Date resolve() throws Exception {
        return resolveForOneDate(true).getTime();
    }

    public Calendar resolveBeginDate() throws Exception {
        return resolveForOneDate(true);
    }

    public Calendar resolveEndDate() throws Exception {
        return resolveForOneDate(false);
    }

    private Calendar resolveForOneDate(boolean begin) throws Exception {
        Date ref = getDate(getParams().get(2));
        int[] psStart = getParamArray(3);

        Calendar start = createDate(ref, psStart[0], psStart[1], psStart[2], psStart[3], psStart[4], psStart[5]);

        int[] psEnd = getParamArray(9);

        Calendar end = createDate(ref, psEnd[0], psEnd[1], psEnd[2], psEnd[3], psEnd[4], psEnd[5]);

        if (start.getTimeInMillis() > end.getTimeInMillis()) {

            boolean isStartDateCalc = false;

            for (int i = 0; i < 3; i++) {
                if (psStart[i] == 1) {
                    isStartDateCalc = true;
                    break;
                }
            }

            if (isStartDateCalc) {
                end = createDate(start.getTime(), psEnd[0], psEnd[1], psEnd[2], psEnd[3], psEnd[4], psEnd[5]);
            } else {
                start = createDate(end.getTime(), psStart[0], psStart[1], psStart[2], psStart[3], psStart[4], psStart[5]);
            }

            assert(start.getTimeInMillis() <= end.getTimeInMillis()) : "Algoritmo de correção da data não funcionou #39497";
        }

        return (begin ? start : end);
    }

    private int[] getParamArray(int offset) throws Exception {
        int[] ps = new int[6];

        for (int i = 0; i < 6; i++) {
            ps[i] = getInt(getParams().get(i + offset));
        }

        return ps;
    }

    @Override
    public int getMaxParams() {
        return 15;
    }

    @Override
    public int getMinParams() {
        return 15;
    }
}
