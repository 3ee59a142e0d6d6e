/*
 * Serializable holder for one server entry: a code and display name plus host and port strings for
 * the API server and the education platform server, each read and written through a plain getter
 * and setter with no validation.
 */
package com.melvalix.qyteacher.model.serveraddress;

import java.io.Serializable;

public class SchoolUrlBean implements Serializable {
//	服务器代码
	private String code;
//	服务器名称
	private String name;
//	api服务器地址
	private String api_server;
	/**
	 * The port is a String separate from the host, with no numeric check; any text, including
	 * null, is stored as given.
	 */
	private String api_port;
//	教育平台服务器地址
	private String edu_sever;
	private String edu_port;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getApi_server() {
		return api_server;
	}

	public void setApi_server(String api_server) {
		this.api_server = api_server;
	}

	public String getApi_port() {
		return api_port;
	}

	public void setApi_port(String api_port) {
		this.api_port = api_port;
	}

	public String getEdu_sever() {
		return edu_sever;
	}

	public void setEdu_sever(String edu_sever) {
		this.edu_sever = edu_sever;
	}

	public String getEdu_port() {
		return edu_port;
	}

	public void setEdu_port(String edu_port) {
		this.edu_port = edu_port;
	}
}
