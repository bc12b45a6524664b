package com.valdabex.ccrcellsstatus.common.communication.dto;
