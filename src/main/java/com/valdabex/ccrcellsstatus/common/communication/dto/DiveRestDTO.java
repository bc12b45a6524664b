/*
 * Carries one dive between the app and the server. It is a plain bean whose boxed fields can be
 * null when a value is absent, and its identity rests on the server id alone. ServerDive fills it
 * from a local Dive and reads it back, applying defaults for nulls.
 */
package com.valdabex.ccrcellsstatus.common.communication.dto;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * All field types are Serializable (strings, boxed numbers, Date and a byte array), so an instance
 * can go through Java serialization as it is.
 */
public class DiveRestDTO implements Serializable {

    /**
     * ServerDive.convertDive leaves this null; postDive treats a non-empty id in the server's
     * reply as proof that the dive was stored.
     */
    private String id;
    private String loginUser;
    /**
     * Together with computerId, this number is what ServerDive uses to match a server dive with a
     * local one.
     */
    private Long number;
    private Date date;
    private Integer diveTime;
    private Integer depth;
    private Integer temperature;
    private Integer cns;
    /**
     * Boxed so that a missing status can be told apart from false; ServerDive maps null to true.
     */
    private Boolean statusCell1;
    private Boolean statusCell2;
    private Boolean statusCell3;
    private Float lastInternalBatteryLevel;
    private Float minInternalBattryLevel;
    private Integer unitSystem;
    private Integer firmwareVersion;
    private Boolean selective;
    private String computerId;
    /**
     * The GsonHelper adapter sends and receives this field as a Base64 string without line
     * breaks.
     */
    private byte[] binary;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLoginUser() {
        return loginUser;
    }

    public void setLoginUser(String loginUser) {
        this.loginUser = loginUser;
    }

    public Long getNumber() {
        return number;
    }

    public void setNumber(Long number) {
        this.number = number;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Integer getDiveTime() {
        return diveTime;
    }

    public void setDiveTime(Integer diveTime) {
        this.diveTime = diveTime;
    }

    public Integer getDepth() {
        return depth;
    }

    public void setDepth(Integer depth) {
        this.depth = depth;
    }

    public Integer getTemperature() {
        return temperature;
    }

    public void setTemperature(Integer temperature) {
        this.temperature = temperature;
    }

    public Integer getCns() {
        return cns;
    }

    public void setCns(Integer cns) {
        this.cns = cns;
    }

    public Boolean getStatusCell1() {
        return statusCell1;
    }

    public void setStatusCell1(Boolean statusCell1) {
        this.statusCell1 = statusCell1;
    }

    public Boolean getStatusCell2() {
        return statusCell2;
    }

    public void setStatusCell2(Boolean statusCell2) {
        this.statusCell2 = statusCell2;
    }

    public Boolean getStatusCell3() {
        return statusCell3;
    }

    public void setStatusCell3(Boolean statusCell3) {
        this.statusCell3 = statusCell3;
    }

    public Float getLastInternalBatteryLevel() {
        return lastInternalBatteryLevel;
    }

    public void setLastInternalBatteryLevel(Float lastInternalBatteryLevel) {
        this.lastInternalBatteryLevel = lastInternalBatteryLevel;
    }

    public Float getMinInternalBattryLevel() {
        return minInternalBattryLevel;
    }

    public void setMinInternalBattryLevel(Float minInternalBattryLevel) {
        this.minInternalBattryLevel = minInternalBattryLevel;
    }

    public Integer getUnitSystem() {
        return unitSystem;
    }

    public void setUnitSystem(Integer unitSystem) {
        this.unitSystem = unitSystem;
    }

    public Integer getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(Integer firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public Boolean getSelective() {
        return selective;
    }

    public void setSelective(Boolean selective) {
        this.selective = selective;
    }

    public String getComputerId() {
        return computerId;
    }

    public void setComputerId(String computerId) {
        this.computerId = computerId;
    }

    /**
     * Returns the stored array itself, not a copy, so changes made through it affect this DTO.
     */
    public byte[] getBinary() {
        return binary;
    }

    public void setBinary(byte[] binary) {
        this.binary = binary;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DiveRestDTO dive = (DiveRestDTO) o;
        // Only id is compared, so two dives without an id are equal to each other, and dives with
        // the same id but different content are equal too.
        return Objects.equals(id, dive.getId());
    }

    @Override
    public int hashCode() {
        // Kept in step with equals: it hashes only id and gives 0 when id is null.
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        // Prints a short summary that leaves out the binary profile and most measurements.
        return "Dive{" +
                "id=" + id +
                ", loginUser='" + loginUser + '\'' +
                ", diveNumber='" + number + '\'' +
                ", computerId='" + computerId + '\'' +
                ", depth='" + depth + '\'' +
                ", date='" + date + '\'' +
                '}';
    }
}
