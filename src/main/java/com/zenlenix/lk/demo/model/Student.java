/*
 * Student entity mapped by the ahibernate annotations to table t_student, adding class and teacher
 * id columns to Person's fields.
 */
package com.zenlenix.lk.demo.model;

import com.zenlenix.lk.ahibernate.annotation.Column;
import com.zenlenix.lk.ahibernate.annotation.Table;

@Table(name = "t_student")
public class Student extends Person{

	@Column(name="classes")
	private String classes;
	
	@Column(name="teacher_id")
	private int teacherId;

	public String getClasses() {
		return classes;
	}

	public int getTeacherId() {
		return teacherId;
	}

	public void setClasses(String classes) {
		this.classes = classes;
	}

	public void setTeacherId(int teacherId) {
		this.teacherId = teacherId;
	}
	
	@Override
	public String toString() {
		
		// Nests Person's own toString output inside the brackets ahead of the two added fields.
		return "Student [" + super.toString() +",teacherId="+teacherId+", classes="+classes+"]";
	}
	
}
