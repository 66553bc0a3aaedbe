/*
 * Orthographic camera built on the libGDX Camera. It has its own zoom-scaled ortho projection, a
 * bisection search for an isometric-looking view direction, and zoom animations that size the
 * viewport from the engine's screen size. The two size-based constructors set the viewport and
 * compute the matrices right away. The EngineController constructor leaves sizing to
 * updateCameraZoomIn/Out, which end in setViewport; setViewport only stores the size, so update
 * must run afterwards for it to take effect.
 */
package com.briradex.engine.ui.elements;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.briradex.engine.EngineController;

public class CustomOrthographicCamera extends Camera {

	/**
	 * Multiplies the projection half-extents in update and the position in setToOrtho; a zoom of 2
	 * shows twice the width and height.
	 */
	public float zoom = 1;

	private final Vector3 tmp = new Vector3();
	
	EngineController game;
	
	float wobbleAge;
	boolean zoomInWobbleStarted;

	public CustomOrthographicCamera (float viewportWidth, float viewportHeight) {
		this.viewportWidth = viewportWidth;
		this.viewportHeight = viewportHeight;
		this.near = 0;
		update();
	}
	
	public CustomOrthographicCamera(float viewportWidth, float viewportHeight, float viewportAngle) {
		this.viewportWidth = viewportWidth;
		this.viewportHeight = viewportHeight;
		this.near = 0;
		findDirectionForIsoView(viewportAngle, 0.00000001f, 20);
		update();
	}

	
	public CustomOrthographicCamera(EngineController game) {
		this.game =game;
		this.near = 0;
		wobbleAge = 0;
		zoomInWobbleStarted = false;
		
	}

	/**
	 * Bisects the rotation angle a between targetAngle-5 and targetAngle+5 until the on-screen
	 * angle of the world x axis is within tolerance or maxSteps is reached. Each probe goes
	 * through calculateAngle, which moves and updates the camera. The search relies on the screen
	 * angle rising with a.
	 */
	public void findDirectionForIsoView(float targetAngle, float tolerance, int maxSteps) {
		int counter = 0;
		float a = targetAngle;
		float b = targetAngle + 5f;
		float c = targetAngle - 5f;
		float aAngle = 0;
		
		// aAngle starts at 0, so at least one step runs unless targetAngle is already within
		// tolerance of 0.
		while (Math.abs(targetAngle - aAngle) > tolerance && counter < maxSteps) {
			aAngle = calculateAngle(a);
			if (targetAngle < aAngle) {
				b = a;
			} else {
				c = a;
			}
			a = c + ((b - c) / 2);
			counter++;
		}
		
		// The final position is the unit direction with y negated, not the 30-unit distance used
		// while searching.
		position.set(calculateDirection(a));
		position.y = -position.y;
		lookAt(0,0,0);
        normalizeUp();
	}

	public void updateCameraZoomIn(float zoomInPercent) {
		float x = game.width;
		float y = game.height;
		
		// Below 10%, the wobble flag is cleared so the next zoom-in replays the shrink from the
		// start.
		if (zoomInPercent < 0.10f) {
			zoomInWobbleStarted = false;
		}
			
		if (!zoomInWobbleStarted) {
			// The viewport starts at 4 times the screen and shrinks by 23 screen sizes per unit of
			// percent. It reaches screen size at about 0.13, where the wobble starts with
			// wobbleAge reset to 0.
			x =  game.width * 4 - game.width * zoomInPercent * 23;
			y =  game.height * 4 - game.height * zoomInPercent * 23;
		}
			
		if (x < game.width) {
			if (!zoomInWobbleStarted) {
				wobbleAge = 0;
			}
			zoomInWobbleStarted = true;
			x = game.width;
		}
		if (y < game.height){
			y = game.height;
		}
		
		if (zoomInWobbleStarted) {
			// Intensity falls linearly from about 0.20 at 0.13 to 0 at 0.44. The sine runs at 16
			// rad/s on the global frame delta and swings around screen size.
			float wobbleIntensity = (0.44f - zoomInPercent) * 0.65f;
			wobbleAge += Gdx.graphics.getDeltaTime();
			
			if (wobbleIntensity < 0f)
				wobbleIntensity = 0;
			
			x = game.width + (float) Math.sin(wobbleAge * 16)	 * wobbleIntensity * game.width * -1f;
			y = game.height + wobbleIntensity * (float) Math.sin(wobbleAge * 16) * game.height * -1f;
		}
		
		
		this.setViewport(x, y);
	}

	public void updateCameraZoomOut(float zoomOutPercent) {
		float x = game.width;
		float y = game.height;
	
		
		// Cubic growth: at 0.1 the viewport is 1 + 0.001*159 = 1.159 times the screen.
		x = game.width * 1.0f + zoomOutPercent * zoomOutPercent * zoomOutPercent * game.width * 159;
		y = game.height * 1.0f + zoomOutPercent * zoomOutPercent * zoomOutPercent * game.height * 159;
		
		if (zoomOutPercent > 0.18f) {
			// Above 0.18 an extra factor e^e is applied, with e = 1 + p - 0.18. At p=0.5, e is
			// 1.32 and the factor is about 1.44, so 20.875 becomes about 30.1 screen sizes.
			float extraZoom = 1 + zoomOutPercent - 0.18f;
			x = (float) (x * Math.pow(extraZoom, extraZoom ));
			y = (float) (Math.pow(extraZoom, extraZoom ) * y);
		}
		
		this.setViewport(x, y);
	}
	
    /**
     * Puts the camera 30 units along the direction looking at the origin and projects the origin
     * and (1,0,0). It returns the angle in degrees of the on-screen x axis, with the screen y
     * flipped.
     */
    private float calculateAngle(float a) {
        Vector3 direction = calculateDirection(a);
        position.set(direction.scl(30));
        lookAt(0,0,0);
        normalizeUp();
        update();
        
        Vector3 screen1 = new Vector3(0,0,0);  
        Vector3 screen2 = new Vector3(1,0,0);
        
        this.project(screen1);
        this.project(screen2);
       
        // screen 1 is origin on screen, screen 2 is projection
        Vector2 screenProjection = new Vector2(screen2.x - screen1.x, -(screen2.y - screen1.y));
        float aAngle = screenProjection.angle();
        return aAngle;
    }
    
    /**
     * Rotates (-1,0,1) by a degrees about the perpendicular axis (1,0,1), so the results lie on a
     * circle around that diagonal.
     */
    private Vector3 calculateDirection(float a) {
        Matrix4 rotation = new Matrix4(); 
        Vector3 direction = new Vector3(-1,0,1).nor();
        rotation.setToRotation(new Vector3(1,0,1).nor(), a);
        direction.mul(rotation).nor();
        return direction;
    }

    @Override
    public void update () {
            update(true);
    }

    @Override
    public void update (boolean updateFrustum) {
            // The ortho box is centred on the camera with half-extents zoom*viewport/2; near and
            // far are taken as absolute values.
            projection.setToOrtho(zoom * -viewportWidth / 2, zoom * viewportWidth / 2, zoom * -viewportHeight / 2,
                            zoom * viewportHeight / 2, Math.abs(near), Math.abs(far));
            view.setToLookAt(position, tmp.set(position).add(direction), up);
            combined.set(projection);
            // combined becomes projection times view; the inverse, needed for the frustum, is
            // computed only when updateFrustum is true.
            Matrix4.mul(combined.val, view.val);

            if (updateFrustum) {
                    invProjectionView.set(combined);
                    Matrix4.inv(invProjectionView.val);
                    frustum.update(invProjectionView);
            }
    }

    /** Recalculates the projection and view matrix of this camera and the {@link Frustum} and sets the viewport to the given
     * values. */
    public void setToOrtho (boolean yDown) {
            setToOrtho(yDown, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    /** Recalculates the projection and view matrix of this camera and the {@link Frustum} using the supplied viewport. */
    public void setToOrtho (boolean yDown, float viewportWidth, float viewportHeight) {
            if (yDown) {
                    up.set(0, -1, 0);
                    direction.set(0, 0, 1);
            }
            // Places the camera so the view spans 0 to width and 0 to height, scaled by zoom.
            position.set(zoom * viewportWidth / 2, zoom * viewportHeight / 2, 0);
            this.viewportWidth = viewportWidth;
            this.viewportHeight = viewportHeight;
            update();
    }
    
    public void setViewport(float viewportWidth, float viewportHeight) {
        this.viewportWidth = viewportWidth;
        this.viewportHeight = viewportHeight;
    }

    /** Rotates the camera by the given angle around the direction vector. The direction and up vector will not be orthogonalized.
     * @param angle the angle in degrees. */
    public void rotate (float angle) {
            rotate(direction, angle);
    }

    public void translate (float x, float y) {
            translate(x, y, 0);
    }

    /** Translates the camera by the given amount in x and y.
     * @param translation the translation vector */
    public void translate (Vector2 translation) {
            translate(translation.x, translation.y, 0);
    }
    
    /**
     * Also resets z to 0, unlike translate, which moves the camera relative to where it is.
     */
    public void translateTo(float x, float y) {
    	position.set(x, y, 0);
    }
	
}
