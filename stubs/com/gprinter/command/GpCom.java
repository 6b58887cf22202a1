// Stand-in for the Gprinter SDK's GpCom: the result codes the print service returns (as ordinals).
package com.gprinter.command;

public class GpCom {

    public enum ERROR_CODE {
        SUCCESS, DEVICE_ALREADY_OPEN, PORT_IS_NOT_OPEN, INVALID_DEVICE_PARAMETERS
    }

    public static String getErrorText(ERROR_CODE code) {
        switch (code) {
            case SUCCESS: return "成功";
            case DEVICE_ALREADY_OPEN: return "设备已打开";
            case PORT_IS_NOT_OPEN: return "端口未打开";
            default: return "设备参数错误";
        }
    }
}
