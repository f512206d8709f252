package com.fenreren.giml.annotation.processor.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.tools.FileObject;

/**
 * Description that describes a GIML Element.
 * 
 */
public class Description {
	private String _name;
	private boolean _root;
	private String _class;
	private final List<Attribute> _attributes;
	private final List<Child> _children;
	private String _friendlyName;
	private String _description;
	private FileObject _icon16;
	private FileObject _icon24;
	
	/**
	 * Other fields stay null or false until their setters are called.
	 */
	public Description() {
		_attributes = new ArrayList<>();
		_children = new ArrayList<>();
	}

	public void setName(String name) {
		_name = name;
	}

	public void setRoot(boolean root) {
		_root = root;
	}

	public void setElementClassName(String clazz) {
		_class = clazz;
	}

	public void addAttribute(Attribute attribute) {
		// Attributes are not deduplicated, unlike children.
		_attributes.add(attribute);
	}

	public void addChild(Child child) {
		// The first child wins. Because Child equality ignores the disabled flag and the class, a
		// later child that differs only in those is dropped.
		if (!_children.contains(child)) {
			_children.add(child);
		}
	}
	
	public void setFriendlyName(String friendlyName) {
		_friendlyName = friendlyName;
	}
	
	public void setDescription(String description) {
		_description = description;
	}
	
	public void setIcon16(FileObject icon) {
		_icon16 = icon;
	}
	
	public void setIcon24(FileObject icon) {
		_icon24 = icon;
	}

	/**
	 * @return Element name.
	 */
	public String getName() {
		return _name;
	}

	/**
	 * @return <code>true</code> if the element is the root element
	 */
	public boolean isRoot() {
		return _root;
	}

	/**
	 * @return Element Java class name.
	 */
	public String getElementClassName() {
		return _class;
	}
	
	/**
	 * @return <code>true</code> if one (at least) children is configured as an "ordered" children.
	 */
	public boolean hasOrderedChildren() {
		// Disabled children are counted here too.
		for (Child child : _children) {
			if (child.isOrdered())
				return true;
		}
		return false;
	}
	
	/**
	 * @return <code>true</code> if one (at least) enabled children is configured with a default name (i.e. no name).
	 */
	public boolean hasDefaultElement() {
		for (Child child : _children) {
			// A default element is a child with a blank name that is not disabled.
			if (child.hasEmptyName() && !child.isDisabled()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * @return the attributes associated with the element. Empty means that there is
	 *         no attribute.
	 */
	public List<Attribute> getAttributes() {
		return Collections.unmodifiableList(_attributes);
	}

	/**
	 * @return the enabled children associated with the element. Empty means that there is
	 *         no children.
	 */
	public List<Child> getChildren() {
		// A new filtered list is built on each call, keeping the order in which children were
		// added.
		List<Child> children = new ArrayList<>();
		for (Child child : _children) {
			if (!child.isDisabled()) {
				children.add(child);
			}
		}
		return Collections.unmodifiableList(children);
	}
	
	/**
	 * @return the enabled non default children associated with the element. Empty means that there is
	 *         no children.
	 */
	public Set<Child> getNonDefaultChildren() {
		// Order is lost. Duplicates are collapsed through Child.equals and Child.hashCode, which
		// ignore the disabled flag.
		Set<Child> children = new HashSet<>();
		for (Child child : _children) {
			if (!child.hasEmptyName() && !child.isDisabled()) {
				children.add(child);
			}
		}
		return Collections.unmodifiableSet(children);
	}
	
	/**
	 * @return the friendly name of the element or <code>null</code> if it is not
	 *         defined.
	 */
	public String getFriendlyName() {
		return _friendlyName;
	}
	
	/**
	 * @return the description of the element or <code>null</code> if it is not
	 *         defined.
	 */
	public String getDescription() {
		return _description;
	}
	
	/**
	 * @return the 16 pixels icon of the element.
	 */
	public FileObject getIcon16() {
		return _icon16;
	}
	
	/**
	 * @return the 24 pixels icon of the element.
	 */
	public FileObject getIcon24() {
		return _icon24;
	}


	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(_name).append(':').append(_class);
		return builder.toString();
	}
}
