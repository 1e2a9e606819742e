// Stands in for the Smaato SDK: bannerutilities.constant.BannerStatus, the status of a banner answer.
package com.smaato.soma.bannerutilities.constant;

public enum BannerStatus {
    SUCCESS,
    ERROR
}
